/*
 * Groups references to an audio row's icon, three text views and options button.
 */
package com.elvania.flipvideo.swipetab;

import android.widget.ImageView;
import android.widget.TextView;

class AudioHolder{
    ImageView imageview;
    TextView songName,songDuration,albumName;
    ImageView row_options_button;
}
