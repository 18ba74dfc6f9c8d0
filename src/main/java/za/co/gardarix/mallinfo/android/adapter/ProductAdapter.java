package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;

import java.util.ArrayList;

import model.ProductModel;

/**
 * Product rows: the name, then the store and price, followed by the vote count when votes is set
 * (the top-voted lists).
 */
public class ProductAdapter extends TwoLineAdapter<ProductModel> {
	boolean votes;

	public ProductAdapter(Context context, ArrayList<ProductModel> products, boolean votes) {
		super(context, products);
		this.votes = votes;
	}

	@Override
	protected String line1(ProductModel product, int position) {
		return product.getName();
	}

	@Override
	protected String line2(ProductModel product) {
		String line = product.getStore().getName() + "   " + String.format("R %.2f", product.getPrice());
		return votes ? line + "   Votes: " + product.getVotes() : line;
	}
}
