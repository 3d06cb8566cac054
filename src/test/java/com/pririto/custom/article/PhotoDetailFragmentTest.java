/*
 * Tests the previewImage command that a web page sends through CmdHelper, from the JSON command
 * list to a shown PhotoDetailFragment. Three files are stored on the stub album server, and the
 * command names the second as current. It offers only a save button. The test then checks the page
 * counter and that share is hidden. It presses save and polls the public Pictures folder until the
 * second file's bytes appear there unchanged.
 */
package com.pririto.custom.article;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pririto.custom.common.CmdHelper;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.AlbumRoutes;
import stubserver.StubServer;

/** A page's picture preview (H5 command previewImage -> PhotoDetailFragment): paging position and saving to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailFragmentTest {

    /**
     * Each command parameter is a JSON object with the name under "n" and the value, always a
     * string, under "v".
     */
    private static JsonObject param(String name, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("n", name);
        p.addProperty("v", value);
        return p;
    }

    @Test
    public void previewShowsThePictureAndSavesIt() throws Exception {
        StubServer.startForApp();
        String t = String.valueOf(System.nanoTime() % 1000000);
        // The current picture is seven bytes long while the other two are three, so the saved copy
        // can be recognised by its length alone.
        byte[] second = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, 7, 7};
        String a = AlbumRoutes.putFile("pa" + t + ".jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        String b = AlbumRoutes.putFile("pb" + t + ".jpg", second);
        String c = AlbumRoutes.putFile("pc" + t + ".jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 2});
        JsonArray params = new JsonArray();
        // The current picture is the second of the three URLs, which gives the "2/3" position tip.
        params.add(param("current", b));
        // The URL list is passed as a JSON array encoded inside a string value.
        params.add(param("urls", "[\"" + a + "\",\"" + b + "\",\"" + c + "\"]"));
        // Only a save button is asked for, so the share button stays hidden.
        params.add(param("btn", "[{\"type\":\"save\"}]"));
        JsonObject cmd = new JsonObject();
        cmd.addProperty("command", "previewImage");
        cmd.add("params", params);

        // a web page of the app sends the command through its bridge
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The bridge's listener is given the page activity, whose fragment manager then hosts the
        // preview.
        CmdHelper bridge = new CmdHelper();
        bridge.setListener(new CmdHelper.DefaultCmdListener(page, 0));
        // doCmdList takes a JSON array of commands, so the single command is wrapped in brackets.
        bridge.doCmdList("[" + cmd + "]");
        shadowOf(Looper.getMainLooper()).idle();

        // The preview is looked up by its class name as fragment tag.
        PhotoDetailFragment preview = (PhotoDetailFragment) page.getSupportFragmentManager().findFragmentByTag(PhotoDetailFragment.class.getName());
        assertNotNull(preview);
        View root = preview.getView();
        assertEquals("2/3", ((TextView) root.findViewById(R.id.txt_position_tip)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.txt_share).getVisibility());
        root.findViewById(R.id.txt_save).performClick();

        // Saved pictures go to a "liuying" folder under the shared Pictures directory.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "liuying");
        File[] saved = new File[1];
        // Saving runs asynchronously, so the folder is polled; listFiles gives null while the
        // folder does not exist yet, which is treated as empty.
        waitUntil("saved picture", () -> {
            File[] files = album.listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.length() == second.length) {
                    saved[0] = f;
                }
            }
            return saved[0] != null;
        });
        // The saved file must hold exactly the current picture's bytes.
        assertArrayEquals(second, Files.readAllBytes(saved[0].toPath()));
    }
}
