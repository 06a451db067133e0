/*
 * Pages a post's media items into a ViewPager, one inflated feed_post_gallery page per JSON item,
 * drawing the item's "thumb" (or its "url" when "thumb" is absent) through Picasso and showing a
 * play icon for any type other than "image". Tapping a page builds an intent from the item's type
 * and url: images and youtube or vimeo links go to an ACTION_VIEW handler, while video, videotvi
 * and facebook items open JWPlayerActivity with the constructor's title and the ad settings from
 * the activity's config cache. The adapter adds and removes each page view itself and uses that
 * view as the page's key object.
 */
package pt.iol.likeme.ui.feed.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.ui.BaseActivity;
import pt.iol.likeme.ui.JWPlayerActivity;

public final class FeedPostGalleryAdapter extends PagerAdapter {
  private JsonObject currentItem;
  private JsonArray items;
  String title;

  final Context context;

  private final LayoutInflater inflater;

  /**
   * The inflater is taken from the given context once. A null items array makes getCount report a
   * single page.
   */
  public FeedPostGalleryAdapter(Context context, JsonArray items, String title) {
    this.context = context;
    this.items = items;
    this.title = title;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final Object instantiateItem(ViewGroup viewGroup, int position) {
    // When currentItem is set, every position shows that same object instead of
    // items.get(position).
    JsonObject mediaItem = currentItem != null ? currentItem : items.get(position).getAsJsonObject();
    // Both "type" and "url" are read with getAsString, so every item needs these keys; "thumb" is
    // optional (see the Picasso call below).
    final String type = mediaItem.get("type").getAsString();
    final String url = mediaItem.get("url").getAsString();
    View page = inflater.inflate(R.layout.feed_post_gallery, viewGroup, false);
    ImageView galleryImage = page.findViewById(R.id.galleryImage);
    ImageView videoIcon = page.findViewById(R.id.galleryVideoIcon);
    // Any type that is not exactly "image", including unknown ones, shows the video icon.
    if (!type.equals("image")) {
      videoIcon.setVisibility(View.VISIBLE);
    }
    Picasso.get().load(mediaItem.get("thumb")!=null ? mediaItem.get("thumb").getAsString() : url).into(galleryImage);
    galleryImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // An unknown type falls through every branch and keeps this plain ACTION_VIEW intent with
        // the parsed url and no MIME type.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (type.equals("image")) {
          intent.setDataAndType(uri, "image/jpeg");
        }
        else if (type.equals("youtube") || type.equals("vimeo")) {
          // An explicit null type leaves the app to be chosen from the url alone.
          intent.setDataAndType(uri, null);
        }
        else if (type.equals("video") || type.equals("videotvi") || type.equals("facebook")) {
          // Other video types play in the in-app player, with the pre-roll ad from the config when set
          boolean isVast = false;
          // Default pre-roll ad url, used unless the config supplies a non-empty
          // advertisementPreRoll.
          String adUrl = "http://pubads.g.doubleclick.net/gampad/ads?sz=720x576&iu=/AD_NETWORK_CODE/AD_UNIT/videos&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=%5Breferrer_url%5D&correlator=%5bTEMPO_ATUAL_EM_MILISEGUNDOS%5d&ad_rule=1&cust_params%3Dpos%3Dpre";
          // This cast requires the adapter to be created with an activity context (MainActivity,
          // or ShowActivity for a poll's media), or the tap throws.
          AppConfig config = ((BaseActivity) FeedPostGalleryAdapter.this.context).configCache.getSettings();
          if (config != null) {
            if (!(config.advertisementPreRoll == null || config.advertisementPreRoll.isEmpty())) {
              adUrl = config.advertisementPreRoll;
            }
            // isVast becomes true only when vastIma is exactly "vast"; any other non-empty value,
            // or a missing config, leaves it false.
            if (!(config.vastIma == null || config.vastIma.isEmpty())) {
              isVast = config.vastIma.equals("vast");
            }
          }
          // The ACTION_VIEW intent is replaced by an explicit one, and the player receives the
          // url, title and ad settings as extras instead of intent data.
          intent = new Intent(FeedPostGalleryAdapter.this.context, JWPlayerActivity.class);
          intent.putExtra("video_title", FeedPostGalleryAdapter.this.title);
          intent.putExtra("video_url", url);
          intent.putExtra("isVast",isVast);
          intent.putExtra("ad_url",adUrl);
        }
        // When no installed app can handle an ACTION_VIEW intent, the exception is logged and the
        // tap has no visible effect.
        try {
          if (FeedPostGalleryAdapter.this.context != null) {
            FeedPostGalleryAdapter.this.context.startActivity(intent);
          }
        }
        catch (ActivityNotFoundException ex) {
          Log.e("Like Me", "FeedPostGalleryAdapter ActivityNotFoundException", ex);
        }
      }
    });
    // The returned page doubles as the key object: isViewFromObject compares it by identity and
    // destroyItem casts it back to a View to remove it.
    viewGroup.addView(page);
    return page;
  }

  @Override
  public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
    viewGroup.removeView((View)object);
  }

  @Override
  public final int getCount() {
    return items == null ? 1 : items.size();
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
