package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;

import java.util.ArrayList;

import model.FriendModel;

/**
 * Rows of the friends the wish list is shared with: name and cell.
 */
public class ShareWishAdapter extends TwoLineAdapter<FriendModel> {

	public ShareWishAdapter(Context context, ArrayList<FriendModel> friends) {
		super(context, friends);
	}

	@Override
	protected String line1(FriendModel friend, int position) {
		return friend.getName();
	}

	@Override
	protected String line2(FriendModel friend) {
		return friend.getCell();
	}
}
