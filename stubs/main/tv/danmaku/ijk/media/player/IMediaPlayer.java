// A stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (ijkplayer is not served
// here). Only what IjkMediaPlayerWrapper uses: the sample aspect ratio, three info codes and the
// listener shapes.
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;

public interface IMediaPlayer {
    // Same values as android.media.MediaPlayer's codes, so both engines report alike.
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    int getVideoSarNum();

    int getVideoSarDen();

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, IjkTimedText text);
    }

    interface OnBitmapListener {
        void onBitmap(IMediaPlayer mp, Bitmap bitmap);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
