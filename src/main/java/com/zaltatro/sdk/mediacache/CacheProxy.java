/*
 * Runs a small HTTP server on the loopback address so a media player can stream an origin url
 * while it is written to disk. The constructor binds a free port and starts a daemon thread that
 * accepts connections and passes each to an eight-thread pool. processSocket parses the request
 * and hands it to the Clients object kept for each url. Clients lazily builds one ProxyClient from
 * a CacheReader and a CacheSourceInfo and shares it between concurrent requests of that url.
 * Progress from the ProxyClient reaches the registered CacheListeners on the main thread.
 */
package com.zaltatro.sdk.mediacache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.sdk.common.device.UrlUtils;
import com.zaltatro.sdk.common.uitls.KGLog;
import com.zaltatro.sdk.mediacache.headers.DefaultHeaderProvider;
import com.zaltatro.sdk.mediacache.storage.CacheSourceInfo;
import com.zaltatro.sdk.mediacache.storage.ProxyCache;
import com.zaltatro.sdk.mediacache.store.CacheStoreFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local HTTP proxy on 127.0.0.1 that streams a media url to the player and at the same time
 * writes it into the cache directory. A fully cached url is played from its file.
 */
public class CacheProxy {
    private static final String TAG = "KGLog-CacheProxy";
    private static final String PROXY_HOST = "127.0.0.1";

    private final Object clientsLock = new Object();
    /**
     * Up to eight player connections are served at once; further accepted sockets wait in the
     * pool's queue.
     */
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    /**
     * Holds one Clients per url string; entries are added by getClients and are never removed in
     * this class.
     */
    private final Map<String, Clients> clientsMap = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final int port;
    private final Thread waitConnectionThread;
    private final CacheConfig config;

    private CacheProxy(CacheConfig config) {
        this.config = config;
        try {
            // Port 0 lets the system pick a free port, which is read back on the next line.
            // Backlog 8 and the loopback address limit who can connect to the local process.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
            port = serverSocket.getLocalPort();
        } catch (IOException e) {
            // Without a bound socket the proxy cannot work, so the pool is stopped and
            // construction fails with an unchecked exception.
            socketProcessor.shutdown();
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        waitConnectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                waitForRequest();
            }
        }, "KG media proxy");
        // Daemon, so the blocking accept loop does not keep the process from exiting.
        waitConnectionThread.setDaemon(true);
        waitConnectionThread.start();
    }

    /**
     * The local file path when the url is fully cached, else the proxy url that streams and
     * caches it.
     */
    public String getProxyUrl(String url) {
        File cacheFile = config.getCacheFile(url);
        if (cacheFile.exists()) {
            config.limiter.touch(cacheFile);
            return cacheFile.getAbsolutePath();
        }
        return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, port, UrlUtils.encode(url));
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (clientsLock) {
            // The Clients is created if absent, so a listener can be registered before any request
            // arrives; the listeners are called on the main thread.
            getClients(url).listeners.add(cacheListener);
        }
    }

    /**
     * Starts filling the cache of the url at once, before the player asks for it.
     */
    public void prepareCache(String url) {
        // There is nothing to fill when the file already exists.
        if (config.getCacheFile(url).exists()) {
            return;
        }
        synchronized (clientsLock) {
            try {
                // Sets the prepared flag, so the ProxyClient outlives its last request; a failure
                // here is only logged.
                getClients(url).prepare();
            } catch (ProxyCacheException e) {
                KGLog.e(TAG, "prepareCache " + url + ": " + e.getMessage());
            }
        }
    }

    private Clients getClients(String url) {
        // The map is concurrent, but the get-then-put runs under clientsLock so that two threads
        // asking for a new url cannot create two Clients.
        synchronized (clientsLock) {
            Clients clients = clientsMap.get(url);
            if (clients == null) {
                clients = new Clients(url);
                clientsMap.put(url, clients);
            }
            return clients;
        }
    }

    private void waitForRequest() {
        try {
            // The interrupt flag is only seen between accepts; accept blocks until a connection
            // comes or the socket fails, and a failure ends the loop.
            while (!Thread.currentThread().isInterrupted()) {
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            }
        } catch (IOException e) {
            KGLog.e(TAG, "proxy stopped: " + e.getMessage());
        }
    }

    private void processSocket(Socket socket) {
        try {
            // request.uri is the decoded origin url, so it keys clientsMap the same way
            // getProxyUrl's callers do.
            ProxyRequest request = ProxyRequest.read(socket.getInputStream());
            getClients(request.uri).processRequest(request, socket);
        } catch (SocketException e) {
            // the player closed the connection (e.g. it seeks elsewhere)
            KGLog.d(TAG, "client closed: " + e.getMessage());
        } catch (ProxyCacheException | IOException e) {
            // SocketException is caught first because it is itself an IOException; all other
            // failures are logged as errors.
            KGLog.e(TAG, "processSocket: " + e.getMessage());
        } finally {
            try {
                // The socket is closed on every path, so the player sees the response end when
                // writeResponse returns or fails.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The requests of one url share one ProxyClient; it stops when the last one ends, unless the
     * cache was asked to fill (prepareCache).
     */
    private final class Clients {
        private final String url;
        private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Counts the requests of this url currently being served; it is guarded by the Clients
         * monitor.
         */
        private int clientsCount;
        /**
         * Set once by prepare and never cleared, so afterwards the shared ProxyClient is no longer
         * shut down when requests end.
         */
        private boolean prepared;
        /**
         * Null until first needed and again after a shutdown; obtainClient rebuilds it.
         */
        private ProxyClient proxyClient;

        /**
         * Runs on whatever thread reports progress and reposts to the main looper, so listeners
         * run on the main thread and in list order.
         */
        private final CacheListener dispatcher = new CacheListener() {
            @Override
            public void onCacheAvailable(final File cache, final String cacheUrl, final int percentsAvailable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (CacheListener listener : listeners) {
                            listener.onCacheAvailable(cache, cacheUrl, percentsAvailable);
                        }
                    }
                });
            }
        };

        Clients(String url) {
            this.url = url;
        }

        synchronized void prepare() throws ProxyCacheException {
            prepared = true;
            // Building and preparing happen under the Clients monitor, as obtainClient does in
            // processRequest.
            obtainClient().prepare();
        }

        void processRequest(ProxyRequest request, Socket socket) throws ProxyCacheException, IOException {
            ProxyClient client;
            // Only obtaining the client and counting happen under the lock. writeResponse runs
            // outside it, so several requests of the url can stream at the same time.
            synchronized (this) {
                client = obtainClient();
                clientsCount++;
            }
            try {
                client.writeResponse(request, socket);
            } finally {
                // The count drops in finally, also after a failed write. Example: with two
                // requests, when the first ends the count is 1 and the client stays; when the
                // second ends it is 0 and, unless prepared, the client is shut down and dropped.
                synchronized (this) {
                    clientsCount--;
                    if (clientsCount <= 0 && !prepared && proxyClient != null) {
                        proxyClient.shutdown();
                        proxyClient = null;
                    }
                }
            }
        }

        /**
         * Callers hold the Clients monitor. A new ProxyClient starts from a fresh CacheReader,
         * which reloads the length and mime from config.sourceInfoStore.
         */
        private ProxyClient obtainClient() throws ProxyCacheException {
            if (proxyClient == null) {
                CacheReader reader = new CacheReader(url, config.sourceInfoStore, config.headerProvider);
                CacheSourceInfo cache = new CacheSourceInfo(config.getCacheFile(url), config.limiter);
                proxyClient = new ProxyClient(reader, cache);
                proxyClient.setListener(dispatcher);
            }
            return proxyClient;
        }
    }

    public static final class Builder {
        private final Context context;
        private File cacheRoot;
        private ProxyCache storage;

        public Builder(Context context) {
            // Only the application context is kept by the builder.
            this.context = context.getApplicationContext();
            this.cacheRoot = MediaCacheDirectory.getCacheDirectory(context);
            this.storage = new ProxyCache();
        }

        public Builder setCacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder setStorage(ProxyCache storage) {
            this.storage = storage;
            return this;
        }

        /**
         * Each call binds a new port and starts a new accept thread; the same storage object is
         * passed for two CacheConfig parameters.
         */
        public CacheProxy build() {
            return new CacheProxy(new CacheConfig(cacheRoot, storage, storage,
                    CacheStoreFactory.createStore(context), new DefaultHeaderProvider()));
        }
    }
}
