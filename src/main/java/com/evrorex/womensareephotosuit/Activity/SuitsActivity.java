/*
 * Lists thirty saree drawables in a two-column staggered grid and, on a tap, records the chosen
 * position in AppState before moving to photo selection. onCreate measures the screen, builds the
 * list once and attaches SuitsAdapter, which sizes each cell from the screen width and loads the
 * drawable with Glide. A tap either shows an interstitial ad, if one is loaded and a network is
 * available, or opens PhotoSelectionActivity and finishes this screen.
 */
package com.evrorex.womensareephotosuit.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrorex.womensareephotosuit.R;
import com.evrorex.womensareephotosuit.Utility.AppState;
import com.evrorex.womensareephotosuit.model.SuitItem;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class SuitsActivity extends AppCompatActivity {
    int screenWidth, screenHeight;

    private StaggeredGridLayoutManager layoutManager;

    /**
     * Filled once in onCreate by buildSuits; SuitsAdapter reads this field for its count, view
     * types and images.
     */
    List<SuitItem> suits;

    RecyclerView recyclerView;
    SuitsAdapter suitsAdapter;

    /**
     * Only read in the click handler; if it is null, isLoaded throws and the catch there falls
     * back to opening photo selection.
     */
    InterstitialAd interstitialAd;
    boolean isAdDismissed=false;
    boolean isAdRequested=false;

    /**
     * Thirty entries, saree1 to saree30 in order, all of view type 0; the list index is the value
     * later stored in AppState.selectedPosition.
     */
    private List<SuitItem> buildSuits() {
        List<SuitItem> items = new ArrayList<>();
        items.add(new SuitItem(R.drawable.saree1,  0));
        items.add(new SuitItem(R.drawable.saree2,  0));
        items.add(new SuitItem(R.drawable.saree3,  0));
        items.add(new SuitItem(R.drawable.saree4,  0));
        items.add(new SuitItem(R.drawable.saree5,  0));
        items.add(new SuitItem(R.drawable.saree6,  0));
        items.add(new SuitItem(R.drawable.saree7,  0));
        items.add(new SuitItem(R.drawable.saree8,  0));
        items.add(new SuitItem(R.drawable.saree9,  0));
        items.add(new SuitItem(R.drawable.saree10,  0));
        items.add(new SuitItem(R.drawable.saree11,  0));
        items.add(new SuitItem(R.drawable.saree12,  0));
        items.add(new SuitItem(R.drawable.saree13,  0));
        items.add(new SuitItem(R.drawable.saree14,  0));
        items.add(new SuitItem(R.drawable.saree15,  0));
        items.add(new SuitItem(R.drawable.saree16,  0));
        items.add(new SuitItem(R.drawable.saree17,  0));
        items.add(new SuitItem(R.drawable.saree18,  0));
        items.add(new SuitItem(R.drawable.saree19,  0));
        items.add(new SuitItem(R.drawable.saree20,  0));
        items.add(new SuitItem(R.drawable.saree21,  0));
        items.add(new SuitItem(R.drawable.saree22,  0));
        items.add(new SuitItem(R.drawable.saree23,  0));
        items.add(new SuitItem(R.drawable.saree24,  0));
        items.add(new SuitItem(R.drawable.saree25,  0));
        items.add(new SuitItem(R.drawable.saree26,  0));
        items.add(new SuitItem(R.drawable.saree27,  0));
        items.add(new SuitItem(R.drawable.saree28,  0));
        items.add(new SuitItem(R.drawable.saree29,  0));
        items.add(new SuitItem(R.drawable.saree30,  0));

        return items;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suits);

        getSupportActionBar().setTitle("Women Sarees");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Two columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The field is null on every new instance, so this runs on each onCreate.
        if(suits == null){
            suits = buildSuits();

            recyclerView.setHasFixedSize(true);
            // Caches as many offscreen rows as there are items (30), so scrolled-away rows are not
            // rebound.
            recyclerView.setItemViewCacheSize(suits.size());

            // Receives full screen dimensions; the adapter derives cell sizes from them.
            suitsAdapter = new SuitsAdapter(this,screenWidth,screenHeight);
            recyclerView.setAdapter(suitsAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    public class SuitsAdapter extends RecyclerView.Adapter<SuitsAdapter.SuitViewHolder> {

        private Context context;

        private int itemWidth, itemHeight;

        public SuitsAdapter(Context context, int width, int height) {
            this.context = context;
            this.itemWidth = width;
            this.itemHeight = height;
        }

        @Override
        public  void onBindViewHolder(final SuitViewHolder holder, final int position) {
            // Only type 0 cells are sized and loaded; every item from buildSuits has type 0.
            int type = holder.getItemViewType();

            if(type == 0) {
                // Half the screen width per cell and a quarter taller, e.g. width 1080 gives
                // 540×675.
                holder.innerLayout.getLayoutParams().width = itemWidth/2;
                holder.innerLayout.getLayoutParams().height = itemWidth/2+itemWidth/8;
                Glide.with(SuitsActivity.this.getApplicationContext()).load(suits.get(position).getImage()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.suitPhoto);
            }
        }

        @Override
        public SuitViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Both view types inflate the same layout without a parent.
            if(viewType != 0)
            {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suits_activity_inner_view, null);
                return new SuitViewHolder(view);
            }

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suits_activity_inner_view,null);
            return new SuitViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return suits.size();
        }

        @Override
        public int getItemViewType(int position) {
            return suits.get(position).getViewType();
        }

        public class SuitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RelativeLayout innerLayout;
            public ImageView suitPhoto;

            public SuitViewHolder(View itemView) {

                super(itemView);

                // The whole cell is the tap target.
                itemView.setOnClickListener(this);

                innerLayout = itemView.findViewById(R.id.inner_lay);
                suitPhoto = itemView.findViewById(R.id.country_photo);
            }

            @Override
            public void onClick(View view) {
                // Stores the tapped index in shared state for the screens that follow.
                AppState.selectedPosition = getAdapterPosition();

                // With a network and a loaded ad, the ad is shown and this screen stays open;
                // every other path opens photo selection and finishes, so Back from there does not
                // return here.
                if(AppState.isNetworkAvailable(SuitsActivity.this)){
                    try{
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();

                        }else {
                            Intent imageSelectionIntent = new Intent(SuitsActivity.this, PhotoSelectionActivity.class);
                            startActivity(imageSelectionIntent);
                            finish();
                        }
                    }catch (NullPointerException e){
                        Intent imageSelectionIntent = new Intent(SuitsActivity.this, PhotoSelectionActivity.class);
                        startActivity(imageSelectionIntent);
                        finish();
                    }
                }else {
                    Intent imageSelectionIntent = new Intent(SuitsActivity.this, PhotoSelectionActivity.class);
                    startActivity(imageSelectionIntent);
                    finish();
                }
            }
        }
    }
}
