/*
 * Binds a list of GIF choices to RecyclerView rows, each showing a preview and a progress button
 * whose value marks the row's state: 0 idle, 40 loading, 100 loaded, -1 failed. The chosen GIF is
 * kept in the "gifimage" preferences as GIF_IMAGE (its source) and SLTPTN (its position), and each
 * bind reads SLTPTN back to decide which row is selected. Rows 0 to 2 can be picked directly. From
 * row 3 on, a row needs either an entry in the "downlaodGif" preferences, written once its GIF has
 * loaded, or an interstitial ad whose close handler completes the selection.
 */
package com.dalmelio.callscreen.callerscreen.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalmelio.callscreen.callerscreen.Progress.CircularProgressButton;
import com.dalmelio.callscreen.callerscreen.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.ViewHolder> {
    /**
     * Full GIF sources indexed by adapter position; its size is the item count, and the entry at
     * the selected position is what gets saved as GIF_IMAGE.
     */
    private List<String> gifList;
    /**
     * Preview images for rows above 0, read at the same index as gifList, so it needs an entry for
     * every such position.
     */
    private List<String> imgList;
    /**
     * Replaced with a freshly loading ad on every bind, so clicks and retries always use the
     * instance made by the most recent bind.
     */
    private InterstitialAd mInterstitialAd;
    private ProgressDialog progressDialog;
    RewardedVideoAd rewardedVideoAd;

    private Context context;
    public static final int progressType = 0;
    /**
     * Row currently shown as selected; reloaded from SLTPTN on each bind and changed by clicks and
     * ad close, with the old and new rows redrawn around each change.
     */
    int selectPosition = 0;

    /**
     * Positions as strings, toggled each time a selected row's GIF finishes loading: added on one
     * load, removed on the next.
     */
    private ArrayList<String> mSelectedPosition = new ArrayList<>();
    /**
     * The click handler reads this before assigning it, so it depends on a bind having run first;
     * every bind assigns it to the "gifimage" file.
     */
    private SharedPreferences sharedPreferences;

    private SharedPreferences preferences;
    /**
     * "downlaodGif" file mapping a position's string to that same int; a stored match marks the
     * row as unlocked.
     */
    private SharedPreferences downloadPreferences;


    /**
     * Keeps the given lists as they are; both are read by adapter position.
     */
    public GifAdapter(Context context, List<String> gifList, List<String> imgList) {
        this.context = context;
        this.gifList = gifList;
        this.imgList = imgList;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        SharedPreferences preferences;
        private CircularProgressButton circlebtn;
        private ImageView imageView;
        private CircleImageView profilePic;
        private CircularProgressButton downloadbtn;


        boolean start = false;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gifimageview);
            profilePic = itemView.findViewById(R.id.proPic);
            downloadbtn = itemView.findViewById(R.id.circularButton2);
            downloadbtn.setIndeterminateProgressMode(true);


            downloadbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items from position 3 on are unlocked by watching an interstitial ad
                    if (getAdapterPosition() >= 3) {
                        Log.d("click", "onClick:" + sharedPreferences.getInt("SLTPTN", 1));
                        downloadPreferences = context.getSharedPreferences("downlaodGif", Context.MODE_PRIVATE);
                        // Unlock test. Row 5 once loaded stores "5" -> 5, so getInt returns 5 and
                        // matches; an unlocked row returns the default 0, which never equals a
                        // position of 3 or more.
                        if (downloadPreferences.getInt(String.valueOf(getAdapterPosition()), 0) == getAdapterPosition()) {
                            // Redraws the previously selected row, then the new one, so the
                            // highlight moves from one to the other.
                            downloadbtn.setProgress(40);
                            notifyItemChanged(selectPosition);
                            selectPosition = getAdapterPosition();
                            notifyItemChanged(selectPosition);
                            // GIF_IMAGE and SLTPTN are written together so later binds and readers
                            // agree; commit writes synchronously and apply then queues the same
                            // values.
                            sharedPreferences = context.getSharedPreferences("gifimage", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("GIF_IMAGE", gifList.get(getAdapterPosition()));
                            editor.putInt("SLTPTN", getAdapterPosition());
                            editor.commit();
                            editor.apply();
                        } else {
                            // Only SLTPTN is saved before the ad; GIF_IMAGE is written by the
                            // onAdClosed handler, which reads this position back.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                sharedPreferences = context.getSharedPreferences("gifimage", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("SLTPTN", getAdapterPosition());
                                editor.apply();
                                editor.commit();
                            } else {
                                // With no ad loaded, the retry button checks again and, if still
                                // not loaded, shows the same dialog again, repeating on each tap.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Try again");
                                builder.setMessage("There is no Ad available at this time.");
                                builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                            sharedPreferences = context.getSharedPreferences("gifimage", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putInt("SLTPTN", getAdapterPosition());
                                            editor.apply();
                                            editor.commit();

                                        } else {
                                            builder.create().show();
                                        }
                                    }
                                });
                                builder.create().show();


                            }

                        }


                    } else {
                        // Rows 0 to 2 are free and take the same selection steps as an unlocked
                        // row.
                        downloadbtn.setProgress(40);
                        notifyItemChanged(selectPosition);
                        selectPosition = getAdapterPosition();
                        notifyItemChanged(selectPosition);
                        sharedPreferences = context.getSharedPreferences("gifimage", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("GIF_IMAGE", gifList.get(getAdapterPosition()));
                        editor.putInt("SLTPTN", getAdapterPosition());
                        editor.commit();
                        editor.apply();
                    }


                }
            });

        }
    }


    @NonNull
    @Override
    public GifAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_itemes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The listener below captures this bind's holder and position, so onAdClosed compares the
        // saved selection against the row bound last.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                              sharedPreferences = context.getSharedPreferences("gifimage", Context.MODE_PRIVATE);
                                              // Position saved just before the ad was shown; 0 if
                                              // none was stored.
                                              int savedPosition = sharedPreferences.getInt("SLTPTN", 0);
                                              Log.d("click", "onRewardedVideoAdFailedclick:" + savedPosition);
                                              holder.downloadbtn.setProgress(40);
                                              selectPosition = savedPosition;
                                              notifyItemChanged(selectPosition);
                                              // Rebinds every row after the targeted change, so
                                              // each row redraws against the new selection.
                                              notifyDataSetChanged();
                                              if (selectPosition == position) {
                                                  holder.downloadbtn.setProgress(40);

                                              } else {

                                                  holder.downloadbtn.setProgress(0);
                                              }
                                              SharedPreferences.Editor editor = sharedPreferences.edit();
                                              // The saved position must be within gifList, or this
                                              // lookup throws.
                                              editor.putString("GIF_IMAGE", gifList.get(selectPosition));
                                              editor.putInt("SLTPTN", selectPosition);
                                              editor.commit();
                                              editor.apply();
                                          }
                                      }
        );


        sharedPreferences = context.getSharedPreferences("gifimage", Context.MODE_PRIVATE);
        // With nothing stored, the default 0 makes row 0 the selection.
        selectPosition = sharedPreferences.getInt("SLTPTN", 0);
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.placeholder(R.drawable.itemes_bg);
        options.error(R.drawable.itemes_bg);
        // Row 0 shows the bundled animated drawable instead of a preview; binding it also rewrites
        // the current selection and marks position 0 as unlocked.
        if (position == 0) {
            Glide.with(context).applyDefaultRequestOptions(options).asGif().load(R.drawable.defualt).into(holder.imageView);
            sharedPreferences = context.getSharedPreferences("gifimage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("GIF_IMAGE", gifList.get(selectPosition));
            editor.putInt("SLTPTN", selectPosition);
            editor.commit();
            editor.apply();
            downloadPreferences = context.getSharedPreferences("downlaodGif", Context.MODE_PRIVATE);
            SharedPreferences.Editor downloadEditor = downloadPreferences.edit();
            downloadEditor.putInt(String.valueOf(position), position);
            downloadEditor.apply();
        } else {
            // Rows above 0 show their static preview and start idle; the selection check below may
            // raise the progress again.
            Glide.with(context).applyDefaultRequestOptions(options).load(imgList.get(position)).into(holder.imageView);
            holder.downloadbtn.setProgress(0);
        }

        // Selected row 0 is complete at once at 100; any other selected row starts at 40 and lets
        // the Glide listener move it to 100 or -1.
        if (selectPosition == position) {
            if (selectPosition == 0) {
                Glide.with(context).applyDefaultRequestOptions(options).asGif().load(R.drawable.defualt).into(holder.imageView);
                holder.downloadbtn.setProgress(100);
                sharedPreferences = context.getSharedPreferences("gifimage", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("GIF_IMAGE", gifList.get(selectPosition));
                editor.putInt("SLTPTN", selectPosition);
                editor.commit();
                editor.apply();
            } else {
                holder.downloadbtn.setProgress(40);
                Glide.with(context)
                        .applyDefaultRequestOptions(options)
                        .asGif()
                        .load(gifList.get(position))
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                // Failure shows the error state and a toast; returning false lets
                                // Glide go on to show the error drawable from the options.
                                holder.downloadbtn.setProgress(-1);
                                Log.v("SS", "4");
                                Toast.makeText(context, "No Internet Connection...", Toast.LENGTH_SHORT).show();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                // A successful load records the position as unlocked, so later
                                // clicks on it pass the unlock test without an ad.
                                holder.downloadbtn.setProgress(100);
                                downloadPreferences = context.getSharedPreferences("downlaodGif", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = downloadPreferences.edit();
                                editor.putInt(String.valueOf(position), position);
                                editor.apply();
                                Log.v("SS", "5");
                                if (mSelectedPosition.contains(String.valueOf(position))) {

                                    mSelectedPosition.remove(String.valueOf(position));

                                } else {

                                    mSelectedPosition.add(String.valueOf(position));

                                }

                                // Returning false lets Glide set the loaded GIF into the image
                                // view.
                                return false;
                            }
                        })
                        .into(holder.imageView);
            }
        } else {
            // Rows other than the selection are reset to idle, which also covers recycled holders
            // that showed 40 or 100.
            holder.downloadbtn.setProgress(0);
            Log.v("SS", "6");
        }

        }

    @Override
    public int getItemCount() {
        // Row count comes from gifList alone; imgList is only indexed by these positions.
        return gifList.size();
    }
}
