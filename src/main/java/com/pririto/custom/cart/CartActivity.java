/*
 * Hosts the cart fragment, makes sure a user is logged in, and binds the upload service so that
 * removing a cart item cancels its upload. onCreate places the fragment and calls ensureLoggedIn,
 * which starts the login screen when no user id exists. The login result then either refreshes the
 * cart or closes the activity. The fragment calls back through CartHost for the account id and for
 * item removals.
 */
package com.pririto.custom.cart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.main.CartFragment;
import com.pririto.custom.upload.UploadService;
import com.pririto.liuying.R;

public class CartActivity extends BaseActivity implements CartFragment.CartHost
{
    private SharedPreferences prefs;
    private String userToken;

    private static final int REQUEST_LOGIN = 1;
    private CartFragment cartFragment;

    /**
     * Set once the service connects; until then cancelUpload does nothing.
     */
    private UploadService.LocalBinder uploadBinder;
    private  ServiceConnection connection  = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder = (UploadService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };


    /**
     * A null context is ignored.
     */
    public static void start(Context context) {
        if (context == null)
            return;

        Intent intent = new Intent(context, CartActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request is handled here. A successful result with a user id refreshes the
        // cart, while a cancelled login or an empty id closes the activity.
        if (REQUEST_LOGIN == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                userToken = Account.getCurrentUserId();
                if (TextUtils.isEmpty(userToken)) {
                    finish();
                } else {
                    if (null != cartFragment) {
                        cartFragment.refreshCart();
                    }
                }
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);

        // The fragment's class name is its tag, so a fragment restored by the fragment manager is
        // found again. A found but hidden fragment is shown; in every other case a new instance,
        // created with true, replaces the cart_content container.
        String cartTag = CartFragment.class.getName();
        cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(cartTag);
        if (null != cartFragment && !cartFragment.isVisible())  {
            getSupportFragmentManager().beginTransaction().show(cartFragment).commit();
        } else {
            cartFragment = CartFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.cart_content, cartFragment, cartTag).commit();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // 检查是否已经登录
        ensureLoggedIn();
    }

    @Override
    protected void onDestroy() {
        unbindSafely(connection);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The same connection object is bound here and unbound in onDestroy.
        bindUploadService(connection);
    }

    @Override
    public String getAccountId() {
        // Asking for the id may launch login, and in that case it returns null.
        return ensureLoggedIn();
    }

    @Override
    public void onItemRemoved(long cartid) {
        cancelUpload(cartid);
    }

    public void cancelUpload(long cartid) {
        if (null != uploadBinder) {
            UploadService svr = uploadBinder.getService();
            if (null != svr)
                svr.cancelCart(cartid);
        }
    }

    /**
     * Returns the current user id. Otherwise it shows a toast, starts the login screen for
     * REQUEST_LOGIN and returns null, and the answer arrives in onActivityResult.
     */
    public String ensureLoggedIn() {
        if (null == prefs) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        userToken = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userToken)) {
            showShortToast("请先登录");

            Intent intent = LoginActivity.getLoginIntent(this);
            startActivityForResult(intent, REQUEST_LOGIN);
            return null;
        }
        return userToken;
    }
}
