/*
 * run reads a JSON array of steps from the file that the calls property names, and handles each
 * object by its first matching key. A method step relays a page call and prints its reply, a tap
 * step clicks a shown view found by its id name, a message step posts to the published handler,
 * and close runs onClean. duration, at and end drive the video through its Robolectric shadow.
 * After each step it drains the main looper and prints where the player sits and the requested
 * orientation; load, call and where are shared with PlayModuleTest.
 */
package io.vov.vitamio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the engine's part and no more, so that the module can be started here: builds the window,
 * loads PlayModule on the page, and carries out the steps of the JSON file that -Dcalls names.
 * Not a test: it asserts nothing. mvn -q test -Dtest=PlayModuleExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class PlayModuleExample {

    /** The window as the engine builds it: the page and a frame tagged "main" in a RelativeLayout. */
    static PlayModule load(Activity activity) {
        // The page is created first because constructing a UZWebView records the application
        // context that id lookups and dip conversion read; the frame tagged main is what a fixedOn
        // of main finds.
        RelativeLayout window = new RelativeLayout(activity);
        UZWebView page = new UZWebView(activity);
        window.addView(page, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout frame = new FrameLayout(activity);
        frame.setTag("main");
        window.addView(frame, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(window);
        return new PlayModule(page);
    }

    /** Relays a page's call to the module's jsmethod_ of that name. */
    static void call(PlayModule module, String method, JSONObject params, UZModuleContext.Callback callback)
            throws Exception {
        // getMethod finds only a public jsmethod_ method that takes a UZModuleContext, so an
        // unknown name throws NoSuchMethodException, and an exception thrown inside the method
        // arrives wrapped in InvocationTargetException.
        PlayModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module,
                new UZModuleContext(params, callback));
    }

    /** Where the player sits: its container, size and margins in px; "none" when it is in no window. */
    static String where(Activity activity) {
        View video = activity.findViewById(R.id.video_view);
        if (video == null) {
            return "none";
        }
        // The video's parent is taken as the player, and the player's parent is the container
        // named in the result.
        View player = (View) video.getParent();
        ViewGroup.LayoutParams p = player.getLayoutParams();
        int x = 0;
        int y = 0;
        // A player in the page carries AbsoluteLayout params with x and y, while one in the window
        // or a frame carries margins. For example, a 150 by 100 dp rect at 10,20 on an xhdpi
        // screen reads UZWebView 300x200 at 20,40.
        if (p instanceof AbsoluteLayout.LayoutParams) {
            x = ((AbsoluteLayout.LayoutParams) p).x;
            y = ((AbsoluteLayout.LayoutParams) p).y;
        } else if (p instanceof ViewGroup.MarginLayoutParams) {
            x = ((ViewGroup.MarginLayoutParams) p).leftMargin;
            y = ((ViewGroup.MarginLayoutParams) p).topMargin;
        }
        return player.getParent().getClass().getSimpleName() + " " + p.width + "x" + p.height + " at " + x + "," + y;
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayModule module = load(activity);
        // The calls property must name a readable UTF-8 file that holds a JSON array.
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), "UTF-8"));
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println("> " + step);
            // Looked up before the step runs, so duration, at and end act on the player as it
            // stood. method, tap, message and close are checked first and run even when there is
            // no player.
            VideoView video = activity.findViewById(R.id.video_view);
            if (step.has("method")) {
                JSONObject params = step.has("params") ? step.getJSONObject("params") : new JSONObject();
                String method = step.getString("method");
                // Event replies can arrive long after their addEventListener call, so their label
                // carries the event name to tell them apart.
                final String label = "addEventListener".equals(method) ? method + " " + params.optString("name") : method;
                call(module, method, params, new UZModuleContext.Callback() {
                    @Override
                    public void onReply(JSONObject ret, JSONObject err) {
                        System.out.println(label + (err == null ? " success " + ret : " error " + ret + " " + err));
                    }
                });
            } else if (step.has("tap")) {
                View v = activity.findViewById(UZResourcesIDFinder.getResIdID(step.getString("tap")));
                // A hidden view, or an unknown name that resolves to id 0, is reported rather than
                // clicked, since a user could not tap it.
                if (v != null && v.isShown()) {
                    v.performClick();
                } else {
                    System.out.println("not shown: " + step.getString("tap"));
                }
            } else if (step.has("message")) {
                PlayModuleSingleton.getInstance().getHandler().sendEmptyMessage(step.getInt("message"));
            } else if (step.has("close")) {
                module.onClean();
            } else if (video == null) {
                System.out.println("no video plays");
            } else if (step.has("duration")) {
                shadowOf(video).setDuration(step.getInt("duration"));
                // Null is enough here because the prepared listener ignores the MediaPlayer;
                // firing it ends the buffering state.
                shadowOf(video).getOnPreparedListener().onPrepared(null);
            } else if (step.has("at")) {
                video.seekTo(step.getInt("at"));
            } else if (step.has("end")) {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            // Runs work posted to the main thread, such as runOnUiThread actions and handler
            // messages, before the state is printed.
            shadowOf(Looper.getMainLooper()).idle();
            int orientation = activity.getRequestedOrientation();
            System.out.println("state: player in " + where(activity) + ", orientation "
                    + (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape"
                    : orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "unspecified"));
        }
    }
}
