/*
 * Builds a player view in two phases: setters called before onCreate only store the font, logo,
 * buffering text and button settings, and onCreate inflates the layout, wires the controls and
 * reapplies those stored values before starting playback. mVideoView doubles as the built flag, so
 * each setter touches the views only once it is non-null, while the playback methods expect
 * onCreate to have run. Taps on the play, full and extra buttons update the view itself and are
 * reported outward through mOnIsFullListener and mOnClickEvent, and so is the video's completion.
 * The view never changes its own size or place; that is left to the listener.
 */
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The player view: a video with its title, logo, buffering indicator and controls. It plays through
 * android.widget.VideoView.
 */
public class VitamioView extends FrameLayout {

    /**
     * Reports changes made by the user or the video: fullScreen comes from the full button with
     * the current position, play and pause only from the play button, and endPlay from completion.
     * Calls to start or pause made in code do not reach it.
     */
    public interface OnViewIsFullListener {
        void fullScreen(long position);

        void endPlay();

        void play();

        void pause();
    }

    private VideoView mVideoView;
    private TextView mTitleView;
    private ImageView mLogoView;
    private View mBufferingView;
    private TextView mBufferingText;
    private Button mPlayBtn;
    private Button mFullBtn;
    /**
     * The download, collection, qingxidu and xuanji buttons, in that order; each forwards its
     * click, with itself as the view, to mOnClickEvent.
     */
    private Button[] mExtraBtns;
    private View.OnClickListener mOnClickEvent;
    private OnViewIsFullListener mOnIsFullListener;
    private String mTtf;
    private String mLogopath;
    private String mBuffering;
    /**
     * The extra buttons show only while both mHavingBtn and mIsFull are true; mIsFull is set only
     * by the two fullBtnPlan methods.
     */
    private boolean mHavingBtn = true;
    private boolean mIsFull = false;

    public VitamioView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.player_background));
    }

    public VideoView getmVideoView() {
        return mVideoView;
    }

    public void setmOnClickEvent(View.OnClickListener onClickEvent) {
        mOnClickEvent = onClickEvent;
    }

    public void setmOnIsFullListener(OnViewIsFullListener onIsFullListener) {
        mOnIsFullListener = onIsFullListener;
    }

    /** Builds the view with the settings given before, then starts playing path. */
    public void onCreate(String path, String title) {
        // Inflating into this view makes the layout's views its descendants, which is what lets
        // the findViewById calls below find them.
        inflate(getContext(), R.layout.vitamio_view, this);
        mVideoView = findViewById(R.id.video_view);
        mTitleView = findViewById(R.id.title);
        mLogoView = findViewById(R.id.logo);
        mBufferingView = findViewById(R.id.buffering);
        mBufferingText = findViewById(R.id.buffering_text);
        mPlayBtn = findViewById(R.id.play_pause);
        mFullBtn = findViewById(R.id.full);
        mExtraBtns = new Button[] { findViewById(R.id.download), findViewById(R.id.collection),
                findViewById(R.id.qingxidu), findViewById(R.id.xuanji) };
        for (Button btn : mExtraBtns) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickEvent != null) {
                        mOnClickEvent.onClick(v);
                    }
                }
            });
        }
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the video's actual state rather than the label; pause or start also
                // sets the label, and only then is the listener told.
                if (mVideoView.isPlaying()) {
                    pause();
                    if (mOnIsFullListener != null) {
                        mOnIsFullListener.pause();
                    }
                } else {
                    start();
                    if (mOnIsFullListener != null) {
                        mOnIsFullListener.play();
                    }
                }
            }
        });
        mFullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnIsFullListener != null) {
                    // Only reports the position; going full screen is left to the listener, which
                    // may then call fullBtnPlanGoFull.
                    mOnIsFullListener.fullScreen(getCurrentPosition());
                }
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the indicator that mStartBuffer showed, once the media is ready.
                mBufferingView.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the label so that the next tap on the play button starts again, then
                // tells the listener.
                mPlayBtn.setText(R.string.play);
                if (mOnIsFullListener != null) {
                    mOnIsFullListener.endPlay();
                }
            }
        });
        // Reapplies values stored before the views existed; each setter now sees mVideoView set
        // and applies them.
        setmTtf(mTtf);
        setLogopath(mLogopath);
        setmBuffering(mBuffering);
        // Starts in inline mode: the extra buttons are hidden and the full button shows its full
        // label.
        fullBtnPlanGoUnFull();
        setVideoPath(path);
        setVideoTitle(title);
        mStartBuffer();
        start();
    }

    /** The asset path of the font for the title and the buffering text. */
    public void setmTtf(String ttf) {
        mTtf = ttf;
        // An empty name keeps the current typeface; the single Typeface instance goes to both text
        // views.
        if (mVideoView != null && !TextUtils.isEmpty(ttf)) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), ttf);
            mTitleView.setTypeface(typeface);
            mBufferingText.setTypeface(typeface);
        }
    }

    /** A real local path or an http:// URL; no logo when null. */
    public void setLogopath(final String logopath) {
        mLogopath = logopath;
        if (mVideoView == null) {
            return;
        }
        // Hidden first, so an empty path or a failed load leaves no earlier logo showing.
        mLogoView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(logopath)) {
            return;
        }
        if (logopath.startsWith("http://")) {
            // Network reads cannot run on the UI thread, so the download and decode happen on a
            // new thread and only the result is posted back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bitmap = decode(new URL(logopath).openStream());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // A later setLogopath may have changed mLogopath while this
                                // download ran; only the latest path's image is shown.
                                if (logopath.equals(mLogopath)) {
                                    showLogo(bitmap);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            try {
                showLogo(decode(UZUtility.openLocalFile(logopath)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Bitmap decode(InputStream in) throws IOException {
        try {
            // decodeStream returns null for data it cannot decode, which showLogo ignores; the
            // stream is closed either way.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private void showLogo(Bitmap bitmap) {
        if (bitmap != null) {
            mLogoView.setImageBitmap(bitmap);
            mLogoView.setVisibility(View.VISIBLE);
        }
    }

    /** The text that the buffering indicator shows; a plain default when empty. */
    public void setmBuffering(String buffering) {
        mBuffering = buffering;
        if (mVideoView != null) {
            if (TextUtils.isEmpty(buffering)) {
                mBufferingText.setText(R.string.buffering);
            } else {
                mBufferingText.setText(buffering);
            }
        }
    }

    /** With false, the download, collection, qingxidu and xuanji buttons never show. */
    public void setHavingBtn(boolean havingBtn) {
        mHavingBtn = havingBtn;
        if (mVideoView != null) {
            for (Button btn : mExtraBtns) {
                btn.setVisibility(mHavingBtn && mIsFull ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setVideoPath(String path) {
        // Requires onCreate to have run, as do the playback methods below, since mVideoView is
        // null before it.
        mVideoView.setVideoPath(path);
    }

    public void setVideoTitle(String title) {
        mTitleView.setText(title);
    }

    public void mStartBuffer() {
        mBufferingView.setVisibility(View.VISIBLE);
    }

    public void start() {
        mVideoView.start();
        mPlayBtn.setText(R.string.pause);
    }

    public void pause() {
        mVideoView.pause();
        mPlayBtn.setText(R.string.play);
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
        mPlayBtn.setText(R.string.play);
    }

    public long getDuration() {
        return mVideoView.getDuration();
    }

    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    /** Seeks to position when it is above 0. */
    public void setmPos(long position) {
        // Zero and negative positions leave playback where it is; for example setmPos(0) does not
        // seek.
        if (position > 0) {
            mVideoView.seekTo((int) position);
        }
    }

    /** The full-screen controls; with plan 1 the full-screen button stays, to leave full screen. */
    public void fullBtnPlanGoFull(int plan) {
        // mIsFull is set before setHavingBtn so that the extra buttons are recomputed for full
        // mode. Any plan other than 1 hides the full button, for example plan 2.
        mIsFull = true;
        setHavingBtn(mHavingBtn);
        mFullBtn.setText(R.string.unfull);
        mFullBtn.setVisibility(plan == 1 ? View.VISIBLE : View.GONE);
    }

    /** The inline controls. */
    public void fullBtnPlanGoUnFull() {
        mIsFull = false;
        setHavingBtn(mHavingBtn);
        mFullBtn.setText(R.string.full);
        mFullBtn.setVisibility(View.VISIBLE);
    }
}
