/*
 * Lists the products passed in the launching intent and opens the detail screen for a tapped row.
 * The same products list backs the ProductAdapter and the click handler, so a row's position
 * indexes straight into it.
 */
package za.co.gardarix.mallinfo.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import model.ProductModel;

import za.co.gardarix.mallinfo.android.adapter.ProductAdapter;

public class ProductsActivity extends SherlockActivity {

    ArrayList<ProductModel> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setTextFilterEnabled(true);

        Bundle b = getIntent().getExtras();
        // The products extra is required, because it is both the adapter's data and the click
        // lookup. A missing votes extra reads as false, and a missing title keeps the default
        // title.
        products = (ArrayList<ProductModel>) b.getSerializable("products");
        boolean votes = b.getBoolean("votes");

        String t = b.getString("title");
        if (t != null)
            setTitle(t);

        lv.setAdapter(new ProductAdapter(getApplicationContext(), products,
                votes));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                ProductModel product = products.get(position);

                Intent intent = new Intent(ProductsActivity.this,
                        ProductDetailActivity.class);
                intent.putExtra("product", product);
                // Only showAddWish is set, so the detail screen runs in add-wish mode with
                // showGrant false and a null wishId.
                intent.putExtra("showAddWish", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Home").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes this list. An item titled "home" calls MallinfoActivity.goHome,
        // and every selection reports as handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        else if (item.getTitle().toString().equalsIgnoreCase("home"))
            MallinfoActivity.goHome(this);
        return true;
    }
}
