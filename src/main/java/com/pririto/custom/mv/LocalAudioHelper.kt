/*
 * Reads the device's external audio library page by page into AudioLocal values, and uploads an
 * audio byte array to a remote music service. For the upload, uploadAudioWithChecksum hashes the
 * bytes and asks the server through queryMusicByHash whether it already knows that hash. When the
 * server returns a Music with a song id, the caller gets that result directly. Otherwise
 * uploadMultipartAudio posts the bytes as a multipart form, and parseUploadResponse turns the JSON
 * reply into a Music. Every outcome reaches the caller through a CallbackDispatcher.
 */
package com.pririto.custom.mv

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.database.Cursor.FIELD_TYPE_BLOB
import android.database.Cursor.FIELD_TYPE_FLOAT
import android.database.Cursor.FIELD_TYPE_INTEGER
import android.database.Cursor.FIELD_TYPE_NULL
import android.database.Cursor.FIELD_TYPE_STRING
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.pririto.custom.article.MusicCategory.Music
import com.pririto.custom.bean.ResultData
import com.pririto.custom.define.AppLog
import com.pririto.custom.define.DataHelper
import com.pririto.custom.server.CallbackDispatcher
import com.pririto.custom.server.DownloadProgressListener
import com.pririto.custom.server.LoadCallback
import com.pririto.custom.server.MusicApi
import com.pririto.custom.server.OkHttpUtil
import com.pririto.custom.server.ProgressInterceptor
import com.pririto.custom.server.ProgressRequests
import com.pririto.custom.util.Md5Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Log tag passed to every AppLog call in this file.
 */
private const val TAG = "LocalAudioHelper"


/**
 * Runs blocking ContentResolver queries on the caller's thread, ordered by _id descending, in
 * pages of 1024 rows. The loop stops on a null cursor, on an empty page, or on a page with fewer
 * than 1024 rows. Example: with 2500 rows, pages 0 and 1 return 1024 rows each and page 2 returns
 * 452, so the loop stops. Rows are filtered only after a page is fetched, so skipped rows never
 * shorten a page or end the loop early.
 */
fun getLocalAudioList(context: Context): List<AudioLocal> {
    return mutableListOf<AudioLocal>().apply {
        val resolver: ContentResolver = context.contentResolver
        // Counts pages, not rows. Each query multiplies it by 1024 to get the row offset.
        var offset = 0

        // Only Android 12 and later project IS_RECORDING, which the loop below needs in order to
        // drop recordings.
        val projection: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RECORDING,
                MediaStore.Audio.Media.IS_MUSIC,
            )
        } else {
            arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.DATA,
            )
        }

        // Same value as MediaStore.Audio.Media._ID. It is used as the sort column in both query
        // branches so that both branches page in the same order.
        val idColumn = "_id"

        do {
            // Android 8.0 and later pass offset, limit and sort as Bundle query arguments. Older
            // versions append "limit … offset …" to the sort-order string instead. Example: on
            // page 2 the old branch sends "_id DESC limit 1024 offset 2048".
            val cursor: Cursor? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val qargs = Bundle().apply {
                    putInt(
                        ContentResolver.QUERY_ARG_OFFSET,
                        offset * 1024
                    ) //偏移多少跳过
                    putInt(
                        ContentResolver.QUERY_ARG_LIMIT,
                        1024
                    )    //每次获取的数据
                    putStringArray(
                        ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        arrayOf(idColumn)
                    )
                    // Descending order puts the highest ids first. This matches the "DESC" in the
                    // older branch.
                    putInt(
                        ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                    )

                }

                resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    qargs,
                    null
                )
            } else {
                val sortOrder =
                    idColumn + " DESC limit 1024 offset ${offset * 1024}"
                resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null, null,
                    sortOrder
                )
            }


            // The increment happens before the exit checks, so the next pass requests the
            // following page. Every exit below leaves the loop, so the early increment has no
            // other effect.
            offset += 1


            // A missing cursor ends the scan. Rows added from earlier pages are still returned.
            if (cursor == null || cursor.isClosed) {
                break
            }

            // An empty page covers a library whose size is an exact multiple of 1024. Example:
            // with 2048 rows, page 1 is full so hasMore stays true, and page 2 returns 0 rows and
            // ends here.
            if (cursor.count <= 0) {
                cursor.close()
                break
            }

            // This decision uses the raw cursor count before any filtering.
            var hasMore = false
            if (cursor.count >= 1024) {
                hasMore = true
            }

            val columns: MutableList<AudioColumn> = mutableListOf()

            // The column indexes are looked up again for every page because each page has its own
            // cursor.
            val IdColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
            val TitleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
            val AlbumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)
            val ArtistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
            val DataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
            val DateAddedColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)
            val DisplayNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
            val DurationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
            val MimeTypeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)
            val SizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
            val IsMusicColumn = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)

            // An index of -1 switches the recording check off below Android 12.
            val RecordingColumn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                cursor.getColumnIndex(MediaStore.Audio.Media.IS_RECORDING)
            } else {
                -1
            }

            // A row is skipped only when IS_RECORDING holds a non-zero value. A null in that
            // column counts as 0, so the row is kept.
            while (cursor.moveToNext()) {
                // recordings are skipped
                val skip =
                    if (RecordingColumn >= 0 && 0L != if (cursor.isNull(RecordingColumn)) 0L else cursor.getLong(
                            RecordingColumn
                        )
                    ) {
                        true
                    } else {
                        false
                    }
                if (skip) continue

                // Duration stays a string and is empty when the column is null.
                val duration = if (cursor.isNull(DurationColumn)) "" else cursor.getString(
                    DurationColumn
                )

                // A null IS_MUSIC defaults to 1, so only an explicit 0 drops the row.
                val IsMusic = if (cursor.isNull(IsMusicColumn)) 1 else cursor.getLong(
                    IsMusicColumn
                )

                if (0L == IsMusic) {
                    continue
                }

                val Id = cursor.getLong(IdColumn)

                // An empty or non-numeric duration gives null, which skips the range check and
                // keeps the row. Both bounds are inclusive: 3999 ms is dropped, 4000 ms and 600000
                // ms are kept, and 600001 ms is dropped.
                val durationInt = duration.toIntOrNull()

                // only tracks between 4 seconds and 10 minutes
                if (null != durationInt && (durationInt < 1000 * 4 || durationInt > 10 * 60 * 1000)) {
                    continue
                }

                val Title = if (cursor.isNull(TitleColumn)) "" else cursor.getString(
                    TitleColumn
                )
                val Album = if (cursor.isNull(AlbumColumn)) "" else cursor.getString(
                    AlbumColumn
                )
                val Artist = if (cursor.isNull(ArtistColumn)) "" else cursor.getString(
                    ArtistColumn
                )
                // File path text, empty when the column is null.
                val Data = if (cursor.isNull(DataColumn)) "" else cursor.getString(DataColumn)
                // DateAdded and Size below fall back to 0 when their column is null.
                val DateAdded = if (cursor.isNull(DateAddedColumn)) 0 else cursor.getLong(
                    DateAddedColumn
                )
                val DisplayName =
                    if (cursor.isNull(DisplayNameColumn)) "" else cursor.getString(
                        DisplayNameColumn
                    )
                val MimeType =
                    if (cursor.isNull(MimeTypeColumn)) "" else cursor.getString(MimeTypeColumn)
                val Size = if (cursor.isNull(SizeColumn)) 0 else cursor.getLong(SizeColumn)

                val contentUri: Uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    Id.toLong()
                )

                add(
                    AudioLocal(
                        Id,
                        Title,
                        Album,
                        Artist,
                        DateAdded,
                        DisplayName,
                        duration,
                        MimeType,
                        Size,
                        IsMusic,
                        Data,
                        contentUri
                    )
                )
            }

            // Each page's cursor is closed before deciding whether to fetch the next page.
            cursor.close()


            if (!hasMore) {
                break
            }
        } while (true)
    }
}


/**
 * Formats one cell for debugging according to its stored type. A negative index returns a message
 * naming the missing column. Example: an integer 123 under what="size" gives "size=123,type=1。". A
 * blob is reported as the literal text "BLOB" without reading its bytes.
 */
private fun describeColumn(c: Cursor, index: Int, what: String): String {
    if (index < 0) return "${what}不存在"

    val ct: Int = c.getType(index)

    val v: Any? = when (ct) {
        FIELD_TYPE_NULL -> null
        FIELD_TYPE_INTEGER -> c.getInt(index)
        FIELD_TYPE_FLOAT -> c.getFloat(index)
        FIELD_TYPE_STRING -> c.getString(index)
        FIELD_TYPE_BLOB -> "BLOB"
        else -> null
    }

    return "$what=${v},type=${ct}。"
}

/**
 * Calls callback.start and then posts the audio as a multipart form on a client derived from the
 * plain client. The client has a 5-second connect timeout and 90-second read and write timeouts.
 * Upload progress goes to callback.progress. The reply is handled on OkHttp's worker thread: a
 * network error becomes fail(-1), and any body is passed to parseUploadResponse.
 */
private fun uploadMultipartAudio(
    filename: String?,
    name: String?,
    singerName: String?,
    bytes: ByteArray,
    hash: String,
    callback: CallbackDispatcher<Music?>
) {
    callback.start()
    // newBuilder shares the plain client's connection pool and dispatcher. Application
    // interceptors run in the order added, so the header-level logger sees the request as
    // SignInterceptor left it.
    val client = OkHttpUtil.getPlainClient().newBuilder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(90, TimeUnit.SECONDS)
        .addInterceptor(OkHttpUtil.SignInterceptor())
        .addInterceptor(
            OkHttpUtil.HttpLoggingInterceptor().setLevel(OkHttpUtil.HttpLoggingInterceptor.Level.HEADERS)
        )
        .addInterceptor(ProgressInterceptor)
        .build()


    // The hash part is always sent. The name, filename and singername parts are added only when
    // non-null.
    val body: RequestBody = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("hash", hash)
        .apply {
            if (name != null) addFormDataPart("name", name)
            if (filename != null) addFormDataPart("filename", filename)
            if (singerName != null) addFormDataPart("singername", singerName)

            // The whole byte array, from offset 0 to its full length, becomes the file part's
            // body.
            val requestFile = RequestBody.create(
                MediaType.parse("audio/*"),
                bytes, 0, bytes.size
            )
            // The file part is named "audiofile", and the track name is used as its filename. When
            // name is null, OkHttp leaves the filename out of the part header.
            addFormDataPart("audiofile", name, requestFile)
        }
        .build()


    // Each progress report is forwarded unchanged to callback.progress.
    val request: Request = ProgressRequests.attachProgressListener(
        Request.Builder(),
        object : DownloadProgressListener {
            override fun onProgress(bytesRead: Long, contentLength: Long) {
                callback.progress(bytesRead, contentLength)
            }
        }
    )
        .url("https://api.music-service.example/api/service/uploadusermusic")
        .addHeader("Accept", "application/json, */*")
        .post(body)
        .build()

    client.newCall(
        request
    ).enqueue(object : okhttp3.Callback {
        // Reached on connection errors, timeouts or cancellation.
        override fun onFailure(call: okhttp3.Call, e: IOException) {
            e.printStackTrace()
            callback.fail(-1, "出错了!")
        }

        @Throws(IOException::class)
        override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
            // The HTTP status is not checked. Any reply with a body is parsed, and string() reads
            // and closes that body.
            val responseBody = response.body()
            if (null != responseBody) {
                parseUploadResponse(responseBody.string(), callback)
            } else {
                callback.fail(-1, "出错了!")
            }
        }
    })
}

/**
 * Uploads the same form fields through the MusicApi Retrofit interface. Unlike
 * uploadMultipartAudio, it sends no hash, reports no progress and does not call callback.start.
 * Retrofit gives a null body for non-2xx replies, and that null is passed as-is to
 * callback.handleData.
 */
private fun uploadAudioRetrofit(
    filename: String?,
    name: String?,
    singerName: String?,
    bytes: ByteArray,
    callback: CallbackDispatcher<Music?>
) {
    // create an instance of the Api class
    val musicApi = Retrofit.Builder()
        .baseUrl("https://api.music-service.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .client(OkHttpUtil.getDefaultClient())
        .build()
        .create(MusicApi::class.java)

    val params = HashMap<String, RequestBody>()

    if (name != null) {
        params.put("name", OkHttpUtil.createPart(name))
    }

    if (filename != null) {
        params.put("filename", OkHttpUtil.createPart(filename))
    }

    if (singerName != null) {
        params.put("singername", OkHttpUtil.createPart(singerName))
    }

    val file = OkHttpUtil.createPart("audio", name, bytes)

    // A transport failure becomes fail(-1). Every HTTP response, successful or not, goes to
    // handleData.
    musicApi.uploadUserMusic(params, file).enqueue(object : Callback<ResultData<Music?>?> {
        override fun onFailure(call: Call<ResultData<Music?>?>, t: Throwable) {
            t.printStackTrace()
            callback.fail(-1, "出错了!")
        }

        override fun onResponse(
            call: Call<ResultData<Music?>?>,
            response: Response<ResultData<Music?>?>
        ) {
            callback.handleData(response.body())
        }

    })
}

/**
 * Public entry for uploading. It calls l.start and computes the MD5 of the bytes, reporting
 * fail(1) when hashing yields null. It then asks the server about that hash. A reply carrying a
 * non-empty song id is passed straight to l.success with no upload. A null result, an empty id or
 * any error falls through to the full multipart upload, which uses the same listener l.
 */
fun uploadAudioWithChecksum(
    filename: String?,
    name: String?,
    singerName: String?,
    bytes: ByteArray,
    l: CallbackDispatcher<Music?>
) {
    try {
        l.start()
        val md5 = Md5Utils.bytesMd5(bytes)
        if (null == md5) {
            AppLog.error(TAG, "")
            l.fail(1, "读取文件失败!")
            return
        }

        // upload the file only when the server does not know the hash yet
        queryMusicByHash(
            filename,
            name,
            singerName,
            md5,
            CallbackDispatcher<Music?>(object : LoadCallback<Music?> {
                // onStart and onListSuccess do nothing, so only onSuccess and onError move the
                // flow forward.
                override fun onStart() {

                }

                override fun onSuccess(data: Music?) {
                    if (null != data && !data.getSongId().isNullOrEmpty()) {
                        l.success(data)
                    } else {
                        uploadMultipartAudio(filename, name, singerName, bytes, md5, l)
                    }
                }

                override fun onListSuccess(datas: MutableList<Music?>?) {

                }

                // Any pre-check failure, including a network error, still leads to a full upload.
                override fun onError(errcode: Int, errmsg: String?) {
                    uploadMultipartAudio(filename, name, singerName, bytes, md5, l)
                }
            })
        )
    } catch (e: Exception) {
        // Catches only exceptions thrown synchronously before the requests are queued, for example
        // from hashing or from the !! in queryMusicByHash. e.message may be null.
        l.fail(1, e.message)
    }
}

/**
 * Builds a new Retrofit instance on every call and sends the account parameters from DataHelper
 * plus the hash and any non-null fields to preUploadUserMusic. The reply body, which is null for
 * non-2xx replies, goes to callback.handleData, and a transport failure goes to fail(-1).
 */
private fun queryMusicByHash(
    filename: String?,
    name: String?,
    singerName: String?,
    hash: String?,
    callback: CallbackDispatcher<Music?>
) {

    // create an instance of the Api class
    val musicApi: MusicApi = retrofit2.Retrofit.Builder()
        .baseUrl("https://api.music-service.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .client(OkHttpUtil.getDefaultClient())
        .build()
        .create(MusicApi::class.java)

    // The !! throws when no account parameters are available. That exception propagates
    // synchronously to the try in uploadAudioWithChecksum.
    val params = DataHelper.createAccountParams()!!

    params.put("hash", hash)
    if (filename != null) {
        params.put("filename", filename)
    }
    if (name != null) {
        params.put("name", name)
    }
    if (singerName != null) {
        // Strips both angle brackets, so "<A>B" is sent as "AB".
        params.put("singername", singerName.replace("<", "").replace(">", ""))
    }

    musicApi.preUploadUserMusic(params)
        .enqueue(object : retrofit2.Callback<ResultData<Music?>?> {
            override fun onFailure(call: retrofit2.Call<ResultData<Music?>?>, t: Throwable) {
                t.printStackTrace()
                callback.fail(-1, "出错了!")
            }

            override fun onResponse(
                call: retrofit2.Call<ResultData<Music?>?>,
                response: retrofit2.Response<ResultData<Music?>?>
            ) {
                callback.handleData(response.body())
            }

        })
}


/**
 * Logs the raw reply and requires an integer "result" field. A result of 0 deserializes the "data"
 * field with Gson into a Music and reports success. Any other value is passed on as the fail code.
 * Malformed JSON or a missing "result" becomes fail(-1). A missing "data" gives an empty string,
 * which Gson turns into success(null).
 */
private fun parseUploadResponse(json: String, callback: CallbackDispatcher<Music?>) {
    try {
        AppLog.debug(TAG, "uploadAudio:" + json)
        val jsonObject = JSONObject(json)
        val result = jsonObject.getInt("result")
        if (0 == result) {
            val str = jsonObject.optString("data")
            val music = com.google.gson.Gson().fromJson<Music?>(str, Music::class.java)
            callback.success(music)
        } else {
            callback.fail(result, "出错了!")
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        callback.fail(-1, "出错了!")
    }
}
