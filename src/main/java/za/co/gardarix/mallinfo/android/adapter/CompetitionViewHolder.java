/*
 * Holds the two text lines, the button and the image of one competition row view.
 */
package za.co.gardarix.mallinfo.android.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CompetitionViewHolder {
	public TextView line1;
	public TextView line2;
	public Button button;
	public ImageView image;
}
