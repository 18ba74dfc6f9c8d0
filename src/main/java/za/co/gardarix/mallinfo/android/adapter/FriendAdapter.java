/*
 * Two-line rows for friends held as LoginModel profiles. The first line is the friend's name and
 * the second the mobile number, each shown as stored.
 */
package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;

import java.util.ArrayList;

import model.LoginModel;

/**
 * Rows of friends who have wishes: name and cell.
 */
public class FriendAdapter extends TwoLineAdapter<LoginModel> {

	public FriendAdapter(Context context, ArrayList<LoginModel> friends) {
		super(context, friends);
	}

	@Override
	protected String line1(LoginModel friend, int position) {
		return friend.getName();
	}

	@Override
	protected String line2(LoginModel friend) {
		return friend.getMobileNumber();
	}
}
