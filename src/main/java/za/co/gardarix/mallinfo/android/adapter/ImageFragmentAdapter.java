/*
 * Pages through a list of DealModel items with one ImageFragment per item, and takes each page's
 * title from its deal's caption. setContent swaps in a new list and tells the pager to refresh,
 * and getCount follows that list's size.
 */
package za.co.gardarix.mallinfo.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import model.DealModel;

public class ImageFragmentAdapter extends FragmentPagerAdapter {

	ArrayList<DealModel> content = new ArrayList<DealModel>();

	public ImageFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setContent(ArrayList<DealModel> content) {
		this.content = content;
		notifyDataSetChanged();
	}

	public ArrayList<DealModel> getContent() {
		return content;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// Generate title based on item position
		DealModel deal = content.get(position);
		// A null entry in the list gives an empty title instead of a NullPointerException.
		return deal != null ? deal.getCaption() : "";
	}

	@Override
	public Fragment getItem(int position) {
		// Create a fragment showing the deal at this position
		return ImageFragment.newInstance(content.get(position));
	}

	@Override
	public int getCount() {
		return content.size();
	}

}
