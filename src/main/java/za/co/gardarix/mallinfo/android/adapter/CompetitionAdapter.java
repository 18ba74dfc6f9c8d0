/*
 * List adapter for competitions whose rows show an image, a name, a description and a button.
 * getView inflates row_competition only when no row is given to recycle, and caches its four views
 * in a holder stored in the row's tag. Each bind fills the row from the competition at that
 * position and passes it to CompetitionActivity.handleCompetitionSelect when the button is
 * clicked.
 */
package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

import model.CompetitionModel;

import za.co.gardarix.mallinfo.android.CompetitionActivity;
import za.co.gardarix.mallinfo.android.R;

/**
 * Competition rows: image, name and description, and a button that opens the competition the same
 * way a tap on the row does. The context must be the CompetitionActivity showing the list.
 */
public class CompetitionAdapter extends ArrayAdapter<CompetitionModel> {

	public CompetitionAdapter(Context context, ArrayList<CompetitionModel> competitions) {
		super(context, R.layout.row_competition, competitions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CompetitionViewHolder holder;
		// New rows find their views once and keep them in the tag. Recycled rows reuse that
		// holder, so findViewById runs only for freshly inflated rows.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.row_competition, parent, false);
			holder = new CompetitionViewHolder();
			holder.line1 = (TextView) view.findViewById(R.id.line1);
			holder.line2 = (TextView) view.findViewById(R.id.line2);
			holder.button = (Button) view.findViewById(R.id.button);
			holder.image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			holder = (CompetitionViewHolder) view.getTag();
		}

		final CompetitionModel competition = getItem(position);
		holder.line1.setText(competition.getName());
		holder.line2.setText(competition.getDescription());
		// R.drawable.noimage is passed as the default drawable for the competition's image URL.
		UrlImageViewHelper.setUrlDrawable(holder.image, competition.getImage(), R.drawable.noimage);
		// A new listener is set on every bind, so a recycled row's button opens the competition it
		// now shows. The cast throws ClassCastException if the adapter's context is not a
		// CompetitionActivity.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CompetitionActivity) getContext()).handleCompetitionSelect(competition);
			}
		});
		return view;
	}
}
