/*
 * Keeps a video row's looked-up views; each list fragment stores it as the row's tag.
 */
package com.elvania.flipvideo.swipetab;

import android.widget.ImageView;
import android.widget.TextView;

class VideoHolder {
    ImageView imageview;
    TextView videoTitel,videoAlbum,videoDuration;
    ImageView row_options_button;
}
