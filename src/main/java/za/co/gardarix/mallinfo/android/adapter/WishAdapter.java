package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;

import java.util.ArrayList;

import model.WishModel;

/**
 * Wish rows: the product, then quantity, size and colour. showGranted is true for a friend's list
 * (FriendsWishesActivity, where ungranted wishes can be granted) and adds whether the wish is
 * granted; the user's own list (MyWishesActivity) passes false and does not show it.
 */
public class WishAdapter extends TwoLineAdapter<WishModel> {
	boolean showGranted;

	public WishAdapter(Context context, ArrayList<WishModel> wishes, boolean showGranted) {
		super(context, wishes);
		this.showGranted = showGranted;
	}

	@Override
	protected String line1(WishModel wish, int position) {
		return wish.getProduct().getName();
	}

	@Override
	protected String line2(WishModel wish) {
		String line = "Qty: " + wish.getQuantity() + "   Size: " + wish.getSize() + "   Colour: "
				+ wish.getColor();
		if (showGranted) {
			line += wish.isGranted() ? "   Granted" : "   Not granted";
		}
		return line;
	}
}
