/*
 * Shows the edited image saved by the app, a grid of share buttons and, when a network is
 * available, a grid of recommended apps fetched into AppState. During onCreate the activity
 * measures the screen, sizes its layouts from the width, and asks the PackageManager which
 * activities accept an image send. It keeps at most three that match the preferred names, then
 * adds a final entry that opens the full chooser. ShareAdapter turns each entry into a cell whose
 * icon sends the image, located by AppState.imageUri or AppState.imagePath, with a promo text. The
 * recommendLoader runnable polls AppState.shareItems once a second, then either attaches
 * RecommendAdapter or hides the list after 25 empty checks.
 */
package com.evrorex.womensareephotosuit.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrorex.womensareephotosuit.R;
import com.evrorex.womensareephotosuit.Utility.AppState;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    /**
     * Pixel size of the default display, set in onCreate before any adapter is built; both
     * adapters compute their cell sizes from these fields.
     */
    int screenWidth, screenHeight;
    LinearLayout holdLayout;
    RelativeLayout imageLayout;
    ImageView savedImage;

    RelativeLayout titleRecommendLayout,adMainLayout,moreTitleLayout;
    TextView recommendTitle,moreTitle;
    GridView shareGrid;
    RecyclerView recyclerViewRecommend;
    RecommendAdapter recommendAdapter;

    /**
     * Preferred share targets as label prefixes; their order decides the order of the share
     * buttons.
     */
    List<String> targetNames;
    /**
     * Model of the share grid: up to three matched apps followed by one trailing "Share"/"More"
     * entry, which must stay last because the click handler treats the last position as the open
     * chooser.
     */
    ArrayList<AppInfo> shareTargets = new ArrayList<>();
    List<String> labels;

    /**
     * Created during activity construction, so it posts to the main thread's looper;
     * recommendLoader runs here.
     */
    Handler handler = new Handler();
    /**
     * Counts consecutive empty polls of AppState.shareItems; reset to 0 when it reaches 25.
     */
    public int retryCount=0;

    @Override
    public void onBackPressed() {
        // Also reached from the Up button through onOptionsItemSelected, so both simply close this
        // screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only moreTitleLayout registers this listener; it opens a store search through the
        // market: scheme.
        if (v == moreTitleLayout){
            Intent intent =new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        context=this;
        targetNames = new ArrayList<>();

        getSupportActionBar().setTitle("Share Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Sizes from width alone, e.g. width 1080 gives a 1080×810 holder and an 810×810 square
        // image box inside it.
        holdLayout = findViewById(R.id.hold_lay);
        holdLayout.getLayoutParams().width = screenWidth;
        holdLayout.getLayoutParams().height = screenWidth - (screenWidth / 4);

        imageLayout = findViewById(R.id.image_layout);
        imageLayout.getLayoutParams().width = screenWidth - (screenWidth / 4);
        imageLayout.getLayoutParams().height = screenWidth - (screenWidth / 4);

        savedImage = findViewById(R.id.saved_image);
        shareGrid = findViewById(R.id.share_grid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Glide.with(ShareActivity.this).load(AppState.imageUri).into(savedImage);
        }
        else {
            Glide.with(ShareActivity.this).load("file:///" + AppState.imagePath).into(savedImage);
        }

        titleRecommendLayout = findViewById(R.id.title_recommend_lay);
        titleRecommendLayout.getLayoutParams().width = screenWidth;
        // With width 1080: title bar 1080×135, ad box 77×77 (1080/14 truncated), "MORE" button
        // 270×90.
        titleRecommendLayout.getLayoutParams().height = screenWidth/8;

        adMainLayout = findViewById(R.id.ad_main_lay);
        adMainLayout.getLayoutParams().width = screenWidth/14;
        adMainLayout.getLayoutParams().height = screenWidth/14;

        recommendTitle = findViewById(R.id.recommend_title);
        recommendTitle.setText("More Apps from Developer");

        moreTitleLayout = findViewById(R.id.more_title_lay);
        moreTitleLayout.getLayoutParams().width = screenWidth/4;
        moreTitleLayout.getLayoutParams().height = screenWidth/12;
        moreTitleLayout.setOnClickListener(this);

        moreTitle = findViewById(R.id.more_title);
        moreTitle.setText("MORE");

        // Without a network the recommendation list is never looked up and recommendLoader is
        // never posted, so the runnable can assume recyclerViewRecommend is set.
        if(AppState.isNetworkAvailable(ShareActivity.this)) {
            recyclerViewRecommend = findViewById(R.id.recycler_view_recommend);
            recyclerViewRecommend.setHasFixedSize(true);

            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            recyclerViewRecommend.setLayoutManager(staggeredGridLayoutManager);

            // Starts filling AppState.shareItems from the feed URL; nothing waits here, the loader
            // checks the list after one second and then keeps polling.
            AppState.loadShareItems(getString(R.string.recommend_feed_url));
            handler.postDelayed(recommendLoader, 1000);
        }


        targetNames.add("WhatsApp");
        targetNames.add("Gmail");
        targetNames.add("Facebook");
        targetNames.add("Instagram");
        targetNames.add("LinkedIn");
        targetNames.add("Pinterest");

        String pkgName = getApplicationContext().getPackageName();
        // This Uri only rides as an extra; queryIntentActivities matches on action and MIME type
        // because no data is set on the intent.
        Uri imageUri = Uri.parse("android.resource://"
                + pkgName + "/drawable/nscrollimage" + 1);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
        labels = new ArrayList<>();

        // Collect at most three installed apps whose label matches one of the preferred targets
        for (int i = 0; i < targetNames.size(); i++) {
            for (final ResolveInfo app : activityList) {
                // Case-insensitive prefix test on the activity label, so any label that starts
                // with a target name, with extra words after it, also matches.
                if ((app.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase()).startsWith(targetNames.get(i).toLowerCase())) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setLabel(app.activityInfo.loadLabel(getPackageManager()).toString());
                    appInfo.setPackageName(app.activityInfo.packageName);
                    appInfo.setIcon(app.activityInfo.loadIcon(context.getPackageManager()));
                    // The break leaves only the inner loop; later names break at their first
                    // match, so the list stays at three. One app can fill several slots if several
                    // of its share activities match.
                    if(shareTargets.size()>=3){
                        break;
                    }else {
                        shareTargets.add(appInfo);
                    }
                }
            }
        }
        // The trailing entry has no package name; it reads "Share" when nothing matched and "More"
        // otherwise, with the same icon in both cases.
        AppInfo appInfo = new AppInfo();
        if(shareTargets.isEmpty()){
            appInfo.setLabel("Share");
            appInfo.setIcon(getResources().getDrawable(R.mipmap.outline_more_horiz_black_24));
        }else {
            appInfo.setLabel("More");
            appInfo.setIcon(getResources().getDrawable(R.mipmap.outline_more_horiz_black_24));
        }
        shareTargets.add(appInfo);

        ShareAdapter shareAdapter = new ShareAdapter(getApplicationContext(),shareTargets);
        shareGrid.setAdapter(shareAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the action bar show its Up button.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives with id android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holder for one share button; packageName stays null for the trailing chooser entry, which
     * never reads it.
     */
    public class AppInfo{
        Drawable icon;
        String label,packageName;

        public void setLabel(String label) {
            this.label = label;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public String getLabel(){
            return label;
        }

        public Drawable getIcon(){
            return icon;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public class ShareAdapter extends BaseAdapter{
        /**
         * Reassigned on every getView call, so it only holds the holder of the row being bound.
         */
        ShareViewHolder viewHolder;
        Context context;
        ArrayList<AppInfo> items;
        LayoutInflater inflater;

        public ShareAdapter(Context context, ArrayList<AppInfo> items){
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the list is built once and never changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Cell sizes are set only when a cell is inflated; recycled cells keep them and return
            // their holder through the view tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_layout,null);
                viewHolder = new ShareViewHolder();
                viewHolder.mainLayout = convertView.findViewById(R.id.main_lay);
                // With width 1080: cells are 216×216, the text strip is 83 high (1080/13) and the
                // icon, set on every bind below, is 154×154 (1080/7).
                viewHolder.mainLayout.getLayoutParams().width = screenWidth/5;
                viewHolder.mainLayout.getLayoutParams().height = screenWidth/5;
                viewHolder.textLayout = convertView.findViewById(R.id.text_lay);
                viewHolder.textLayout.getLayoutParams().height = (screenWidth/13);

                viewHolder.shareIcon = convertView.findViewById(R.id.shareicon);
                viewHolder.appName = convertView.findViewById(R.id.appnametv);

                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ShareViewHolder)convertView.getTag();
            }

            viewHolder.shareIcon.getLayoutParams().height = screenWidth/7;
            viewHolder.shareIcon.getLayoutParams().width = screenWidth/7;
            viewHolder.shareIcon.setImageDrawable(items.get(position).getIcon());
            viewHolder.appName.setText(items.get(position).getLabel());

            // Colors use exact, case-insensitive equality, so a label matched only by prefix, or
            // the trailing entry, falls through to black.
            if(items.get(position).getLabel().equalsIgnoreCase("Pinterest")){
                viewHolder.appName.setTextColor(Color.parseColor("#e72638"));
            }else if(items.get(position).getLabel().equalsIgnoreCase("Facebook")){
                viewHolder.appName.setTextColor(Color.parseColor("#5d84c2"));
            }else if(items.get(position).getLabel().equalsIgnoreCase("LinkedIn")){
                viewHolder.appName.setTextColor(Color.parseColor("#47c3ee"));
            }else if(items.get(position).getLabel().equalsIgnoreCase("WhatsApp")){
                viewHolder.appName.setTextColor(Color.parseColor("#20b384"));
            }else if(items.get(position).getLabel().equalsIgnoreCase("Instagram")){
                viewHolder.appName.setTextColor(Color.parseColor("#7b482c"));
            }else if(items.get(position).getLabel().equalsIgnoreCase("Gmail")){
                viewHolder.appName.setTextColor(Color.parseColor("#e84c5f"));
            }else{
                viewHolder.appName.setTextColor(Color.parseColor("#000000"));
            }

            // A fresh listener is set on every bind, capturing this call's position and list.
            viewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last entry opens the chooser without a target package
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Both Q branches share the image through AppState.imageUri unchanged;
                        // only the trailing entry omits setPackage.
                        if (position == items.size()-1){
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            // fromHtml parses the link as HTML; concatenating the Spanned turns it
                            // back into plain text for EXTRA_TEXT.
                            Spanned shareBody = Html.fromHtml("https://play.google.com/store/apps/details?id=com.example.womensareephotosuit");
                            String content = "Lets try : Women Saree Photo Suit \n" + shareBody;
                            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, AppState.imageUri);
                            startActivity(Intent.createChooser(shareIntent, "share image using "+items.get(position).getLabel()));
                        }else {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            Spanned shareBody = Html.fromHtml("https://play.google.com/store/apps/details?id=com.example.womensareephotosuit");
                            String content = "Lets try : Women Saree Photo Suit \n" + shareBody;
                            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, AppState.imageUri);
                            // Limits the chooser to activities of the matched app's package.
                            shareIntent.setPackage(items.get(position).getPackageName());
                            startActivity(Intent.createChooser(shareIntent, "share image using "+items.get(position).getLabel()));
                        }
                    }
                    else{
                        if (position == items.size()-1){
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            // Before Q the file path is wrapped in a content Uri; FileProvider
                            // throws IllegalArgumentException unless a provider with authority
                            // packageName + ".provider" covers that path.
                            Uri imgUri = FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getPackageName()+".provider", new File(AppState.imagePath));
                            Spanned shareBody = Html.fromHtml("https://play.google.com/store/apps/details?id=com.example.womensareephotosuit");
                            String content = "Lets try : Women Saree Photo Suit \n" + shareBody;
                            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                            startActivity(Intent.createChooser(shareIntent, "share image using "+items.get(position).getLabel()));
                        }else {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            Uri imgUri = FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getPackageName()+".provider", new File(AppState.imagePath));
                            Spanned shareBody = Html.fromHtml("https://play.google.com/store/apps/details?id=com.example.womensareephotosuit");
                            String content = "Lets try : Women Saree Photo Suit" + "\n" + shareBody;
                            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                            // Same intent as the trailing case but pinned to the chosen app's
                            // package.
                            shareIntent.setPackage(items.get(position).getPackageName());
                            startActivity(Intent.createChooser(shareIntent, "share image using "+items.get(position).getLabel()));
                        }
                    }
                }
            });

            return convertView;
        }

        class ShareViewHolder{
            ImageView shareIcon;
            TextView appName;
            RelativeLayout mainLayout, textLayout;
        }
    }

    /**
     * Reads AppState.shareItems directly on every call, so its count and contents follow that
     * shared list.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder>{
        Context context;

        public RecommendAdapter(Context context) {
            this.context=context;
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder viewHolder, final int position) {
            viewHolder.label.setText(AppState.shareItems.get(position).getLabel());
            viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);

            // The image URL is trimmed before loading; the launcher icon shows while loading and
            // on failure.
            Glide.with(ShareActivity.this.getApplicationContext()).load(AppState.shareItems.get(position).getImageUrl().trim())
                    .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(viewHolder.image);
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating against the parent without attaching gives the row the RecyclerView's
            // layout params, which the holder then resizes.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row, viewGroup, false);
            return new RecommendViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return AppState.shareItems.size();
        }

        public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout contentCard, imageLayout, titleLayout;
            public TextView label;
            ImageView image;

            public RecommendViewHolder(View v) {
                super(v);
                contentCard = v.findViewById(R.id.content_card);
                // Sizes come from both screen sides, e.g. 1080×1920 gives a 360×480 card, a
                // 274×274 image box and a 206-high title (480 − 274).
                contentCard.getLayoutParams().width = screenWidth/3;
                contentCard.getLayoutParams().height = screenHeight/4;

                imageLayout = v.findViewById(R.id.image_lay);
                imageLayout.getLayoutParams().width = screenHeight/7;
                imageLayout.getLayoutParams().height = screenHeight/7;

                titleLayout = v.findViewById(R.id.title_lay);
                titleLayout.getLayoutParams().height = (screenHeight/4)-(screenHeight/7);

                label = v.findViewById(R.id.label);
                image = v.findViewById(R.id.image);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The catch covers a stale position (getAdapterPosition returns -1), an
                // unparseable link, and no activity to view it; each is only logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.shareItems.get(getAdapterPosition()).getLink().trim()));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Error ", "Final Screen Catch error");
                }
            }
        }
    }

    // Checks once a second whether the recommended apps have arrived and shows them
    private final Runnable recommendLoader = new Runnable() {
        @Override
        public void run() {
            // Attaches the adapter only when items have arrived and the network is still up; if
            // items exist but the network is gone, the runnable ends without posting again.
            if(AppState.shareItems!=null&&AppState.shareItems.size()>0) {
                if(AppState.isNetworkAvailable(ShareActivity.this)) {
                    recommendAdapter = new RecommendAdapter(ShareActivity.this);
                    recyclerViewRecommend.setAdapter(recommendAdapter);
                    recyclerViewRecommend.setVisibility(View.VISIBLE);
                    if (AppState.shareItems.size() < 1) {
                        recyclerViewRecommend.setVisibility(View.GONE);
                    }
                    // Drops any pending post so polling stops once the list is shown.
                    handler.removeCallbacks(recommendLoader);
                }
            }
            else {
                // Each empty check adds one; the 25th, about 25 seconds after the first post,
                // hides the list and stops.
                retryCount++;
                if(retryCount==25){
                    retryCount=0;
                    recyclerViewRecommend.setVisibility(View.GONE);
                    handler.removeCallbacks(recommendLoader);
                    return;
                }

                // Checks again in a second, until the 25th failure above stops the checks
                handler.postDelayed(recommendLoader, 1000);
            }
        }
    };
}
