package za.co.gardarix.mallinfo.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import model.DealModel;

import za.co.gardarix.mallinfo.android.R;

/**
 * One page of the deals pager: the deal's image with its caption below.
 */
public class ImageFragment extends Fragment {

	public static ImageFragment newInstance(DealModel deal) {
		ImageFragment fragment = new ImageFragment();
		// Kept in the arguments so the page can be rebuilt by the fragment manager.
		Bundle args = new Bundle();
		args.putSerializable("deal", deal);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DealModel deal = (DealModel) getArguments().getSerializable("deal");
		View v = inflater.inflate(R.layout.imagefragment, container, false);
		UrlImageViewHelper.setUrlDrawable((ImageView) v.findViewById(R.id.imageDeal), deal.getImageUrl(),
				R.drawable.loading);
		((TextView) v.findViewById(R.id.textCaption)).setText(deal.getCaption());
		return v;
	}
}
