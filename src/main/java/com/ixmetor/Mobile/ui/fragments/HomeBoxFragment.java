/*
 * Builds one home-screen box: a background image slideshow, centred titles and subtitles, and
 * either a column of ProductFragments or a single featured product, each parsed from a JSON
 * string. newInstance packs the inputs into the arguments Bundle, onCreate copies them into
 * fields, and onCreateView builds the views and child fragments from those fields. The slideshow
 * is a loop: showImage loads a bitmap, showLoadedImage fades it in, and after the fade a Timer
 * runs continueSlideshow, which calls showImage again. pauseSlideShow and resumeSlideShow only
 * toggle the root view's visibility, and continueSlideshow checks that visibility before
 * advancing.
 */
package com.ixmetor.Mobile.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.IxmetorApplication;
import com.ixmetor.Mobile.components.FontFactory;
import com.ixmetor.Mobile.ui.activity.HomeActivity;
import com.ixmetor.utils.ResolutionIndependent;
import com.ixmetor.utils.Utils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBoxFragment extends Fragment {
	
	private static final String ARG_TITLES = "titles";
	private static final String ARG_SUBTITLES = "subtitles";
	private static final String ARG_BACKGROUND_IMAGES = "backgroundImages";
	private static final String ARG_COLORS = "colors";
	private static final String ARG_PRODUCTS = "products";
	private static final String ARG_TAG = "tag";
	private static final String ARG_IS_FIXED = "isFixed";
	private static final String ARG_IS_FEATURED = "isFeatured";

	/**
	 * Titles, subtitles and colors share indexes: mColors[i] colours both title i and subtitle i.
	 */
	private String[] mTitles;
	private String[] mSubtitles;
	private String[] mBackgroundImages;
	private String[] mColors;
	private String[] mProducts;
	private String mTag;
	private boolean mIsFixed;
	private boolean mIsFeatured;

	/**
	 * Height, in pixels, of the image area; images are scaled to cover this height and the screen
	 * width.
	 */
	private int mImageHeight;
	private LinearLayout mTitleContainer;
	private LinearLayout mProductsContainer;
	private LinearLayout mProductFeatured;
	private View mView;
	/**
	 * Container ids taken so far, stored as "|id|" pieces; the bars stop id 1234 from matching
	 * inside "|12345|".
	 */
	private String mUsedIds = "";
	/**
	 * The one of the two image views that the next image goes into; it alternates between
	 * imageView and imageView2 and is null before the first image.
	 */
	private ImageView mNextImageView = null;
	private int mImageRealWidth = 0;
	/**
	 * Divisor applied by getProductsContainerHeight when asked; for example, a 700 px column is
	 * reported as 500.
	 */
	private final float RATIO_PRODUCTS_MOVEMENT = 1.4f;
	
	/**
	 * Last laid-out height of the products column, updated by the layout listener in onCreateView.
	 */
	private int mProductsHeight = 0;
	private int mYScrollProducts = 0;
	
	public HomeBoxFragment() {
		
	}
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment HomeBoxFragment.
	 */
	public static HomeBoxFragment newInstance(String[] titles, String[] subtitles, String[] backgroundImages, String[] colors, String[] products, String tag, boolean isFixed, boolean isFeatured) {
		HomeBoxFragment fragment = new HomeBoxFragment();
		Bundle args = new Bundle();
		args.putStringArray(ARG_TITLES, titles);
		args.putStringArray(ARG_SUBTITLES, subtitles);
		args.putStringArray(ARG_BACKGROUND_IMAGES, backgroundImages);
		args.putStringArray(ARG_COLORS, colors);
		args.putStringArray(ARG_PRODUCTS, products);
		args.putString(ARG_TAG, tag);
		args.putBoolean(ARG_IS_FIXED, isFixed);
		args.putBoolean(ARG_IS_FEATURED, isFeatured);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Copies the newInstance arguments into fields; without arguments every field keeps its
	 * default (null or false).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mTitles = getArguments().getStringArray(ARG_TITLES);
			mSubtitles = getArguments().getStringArray(ARG_SUBTITLES);
			mBackgroundImages = getArguments().getStringArray(ARG_BACKGROUND_IMAGES);
			mColors = getArguments().getStringArray(ARG_COLORS);
			mProducts = getArguments().getStringArray(ARG_PRODUCTS);
			mTag = getArguments().getString(ARG_TAG);
			mIsFixed = getArguments().getBoolean(ARG_IS_FIXED);
			mIsFeatured = getArguments().getBoolean(ARG_IS_FEATURED);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_box, container, false);
		mView = rootView;
		// A fixed box fills the screen height; any other box is 480 design units scaled by RATIO,
		// so a RATIO of 0.5 gives 240 px.
		mImageHeight = (mIsFixed ? ResolutionIndependent.SCREEN_HEIGHT : (int)(480.0f * ResolutionIndependent.RATIO));
		if (!mIsFeatured) {
			FrameLayout tmpFL = (FrameLayout)rootView.findViewById(R.id.image_container);
			LinearLayout.LayoutParams tmpLLP = (LinearLayout.LayoutParams)tmpFL.getLayoutParams();
			tmpLLP.height = mImageHeight;
		}
		
		// The first image loads with loadInBackground false, so the spinner is hidden and the
		// title fades in when it is shown.
		if (mBackgroundImages != null && mBackgroundImages.length > 0 && mBackgroundImages[0] != null && !mBackgroundImages[0].trim().isEmpty()) {
			showImage(0,false);
		}
		
		if (mIsFeatured) {
			mProductFeatured = (LinearLayout)rootView.findViewById(R.id.products_featured);
			if (mProducts != null && mProducts.length > 0) {
				// Featured boxes show only product 0. The tag mTag+"prodTag_0" must match the one
				// used to find it again on recreation; mTag keeps it apart from other boxes' products.
					String tag = mTag+"prodTag_0";
					FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
					// A fresh start creates the fragment. On recreation the FragmentManager
					// already holds it under the same tag, so it is only shown again.
					if (savedInstanceState == null) {
						ProductFragment prodInstance = getProductFragmentInstanceFromJSON(0);
						if (prodInstance != null) {
							LinearLayout ll = getNewLinearContainer();
							fragTrans.add(ll.getId(), prodInstance, tag);
							mProductFeatured.addView(ll);
						}
					} else {
						ProductFragment prodInstance = (ProductFragment)getFragmentManager().findFragmentByTag(tag);
						if (prodInstance != null) {
							fragTrans.show(prodInstance);
							// The new layout needs a container with the id it was added to.
							LinearLayout ll = getNewLinearContainer();
							ll.setId(prodInstance.getId());
							mProductFeatured.addView(ll);
						}
					}
					fragTrans.commit();
					mProductFeatured.setVisibility(View.VISIBLE);
			}
		} else {
			// if needed show titles and subtitles
			mTitleContainer = (LinearLayout)rootView.findViewById(R.id.title_container);
			
			// mIsFeatured is always false here, so only fixed boxes keep the layout's own top
			// margin.
			if (!mIsFixed && !mIsFeatured) {
				FrameLayout.LayoutParams tmpFLP = (FrameLayout.LayoutParams)mTitleContainer.getLayoutParams();
				tmpFLP.topMargin = (int)(45.0f * ResolutionIndependent.RATIO);
			}
			if (mTitles != null && mTitles.length > 0) {
				for (int i=0; i<mTitles.length; i++) {
					TextView textView = null;
					// A title already in the container is reused; either way its size and padding
					// are set again, and it is added only if it has no parent.
					if (mTitleContainer.findViewWithTag("titolo_"+i) == null) {
						textView = new TextView(IxmetorApplication.getAppContext());
						// The tag pattern "titolo_"+i must match the lookup in the else branch.
						textView.setTag("titolo_"+i);
						
						textView.setText(mTitles[i]);
						String color = "#000000";
						if ((mColors != null) && (mColors.length > i)) {
							// Falls back to black when the color text can't be converted; a
							// missing color entry also leaves black.
							color = (color = Utils.textToRGBStringColor(mColors[i])) == null ? "#000000" : color;
						}
						textView.setTextColor(Color.parseColor(color));
						
						textView.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));
						textView.setGravity(Gravity.CENTER);
					} else {
						textView = (TextView)mTitleContainer.findViewWithTag("titolo_"+i);
					}
					if (textView != null) {
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 130.0f * ResolutionIndependent.RATIO);
						textView.setPadding((int)Math.floor(54.0f * ResolutionIndependent.RATIO), 0, (int)Math.floor(54.0f * ResolutionIndependent.RATIO), 0);
						if (textView.getParent() == null) {
							mTitleContainer.addView(textView);
						}
					}
				}
			}
			if (mSubtitles != null && mSubtitles.length > 0) {
				for (int i=0; i<mSubtitles.length; i++) {
					TextView textView = null;
					// Subtitles follow the same steps as titles, with a smaller size and a
					// different font.
					if (mTitleContainer.findViewWithTag("sottotitolo_"+i) == null) {
						textView = new TextView(IxmetorApplication.getAppContext());
						textView.setTag("sottotitolo_"+i);
						
						textView.setText(mSubtitles[i]);
						String color = "#000000";
						if ((mColors != null) && (mColors.length > i)) {
							color = (color = Utils.textToRGBStringColor(mColors[i])) == null ? "#000000" : color;
						}
						textView.setTextColor(Color.parseColor(color));
	
						textView.setTypeface(FontFactory.getOmnesMediumRoman(IxmetorApplication.getAppContext()));
						textView.setGravity(Gravity.CENTER);
					} else {
						textView = (TextView)mTitleContainer.findViewWithTag("sottotitolo_"+i);
					}
					if (textView != null) {
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54.0f * ResolutionIndependent.RATIO);
						textView.setPadding((int)Math.floor(50.0f * ResolutionIndependent.RATIO), 0, (int)Math.floor(50.0f * ResolutionIndependent.RATIO), 0);
						if (textView.getParent() == null) {
							mTitleContainer.addView(textView);
						}
					}
				}
			}
			
			mProductsContainer = (LinearLayout)rootView.findViewById(R.id.products_container);
			// Its height is known only once it is laid out, and changes as the products arrive.
			mProductsContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					mProductsHeight = bottom - top;
				}
			});
	
			mProductsContainer.setVisibility(View.GONE);
			if (mProducts != null) {
				FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
				for (int i=0; i<mProducts.length; i++) {
					
					String tag = mTag+"prodTag_"+i;
					// Each product gets its own child container, so the fragment transaction has a
					// distinct container id to add it to.
					if (savedInstanceState == null) {
						// A product whose JSON fails to parse yields null and is skipped, leaving
						// no empty container.
						ProductFragment prodInstance = getProductFragmentInstanceFromJSON(i);
						if (prodInstance != null) {
							LinearLayout ll = getNewLinearContainer();
							fragTrans.add(ll.getId(), prodInstance, tag);
							mProductsContainer.addView(ll);
						}
					} else {
						ProductFragment prodInstance = (ProductFragment)getFragmentManager().findFragmentByTag(tag);
						if (prodInstance != null) {
							fragTrans.show(prodInstance);
							// The new layout needs a container with the id it was added to.
							LinearLayout ll = getNewLinearContainer();
							ll.setId(prodInstance.getId());
							mProductsContainer.addView(ll);
						}
					}
				}
				fragTrans.commit();
				mProductsContainer.setVisibility(View.VISIBLE);
			}
		}
		
		mUsedIds = null;
		return rootView;
	}
	
	/**
	 * Returns a new LinearLayout with an id drawn from 1000 to 999998 (nextInt(998999) gives 0 to
	 * 998998, plus 1000). If all 100 draws are already in mUsedIds, the last draw is used anyway.
	 */
	private LinearLayout getNewLinearContainer() {
		LinearLayout ll = new LinearLayout(IxmetorApplication.getAppContext());
		Random rnd = new Random();
		// pick a random id not used yet, giving up after 100 attempts
		int paracadute = 100;
		int rndId = 0;
		while (paracadute > 0) {
			paracadute--;
			rndId = rnd.nextInt(998999)+1000;
			if (mUsedIds.indexOf("|"+rndId+"|") == -1) {
				mUsedIds += "|"+rndId+"|";
				break;
			}
		}
		ll.setId(rndId);
		return ll;
	}
	
	
	/**
	 * Builds a ProductFragment from mProducts[prodIndex], or returns null when the index is out of
	 * range or the JSON can't be read. "image" may be an object keyed by
	 * HomeActivity.USE_IMAGE_SIZE or a plain string. The play URL, download URL, totalBytes and
	 * isNew are optional and default to null, 0 or false. A missing "name" or "description"
	 * throws, which is logged and returns null.
	 */
	private ProductFragment getProductFragmentInstanceFromJSON(int prodIndex) {
		ProductFragment fragment = null;
		if (mProducts != null && prodIndex >= 0 && prodIndex <= mProducts.length-1) {
			try {
				JSONObject prod = new JSONObject(mProducts[prodIndex]);
				if (prod != null) {
					String img = null;
					try {
						JSONObject imgType = prod.getJSONObject("image");
						if (imgType != null) {
							img = imgType.getString(HomeActivity.USE_IMAGE_SIZE);
						}
					} catch (JSONException e) {
						try {
							if (prod.getString("image") != null) {
								img = prod.getString("image");
							}
						} catch (JSONException ex) {
						}
					}
					String urlDetail = null;
					try {
						urlDetail = prod.getJSONObject("play").getString("url");
					} catch (JSONException e) {
					}
					String urlApk = null;
					try {
						urlApk = prod.getJSONObject("download").getString("url");
					} catch (JSONException e) {
					}
					int totalBytes = 0;
					try {
						totalBytes = prod.getJSONObject("download").getInt("totalBytes");
					} catch (JSONException e) {
					}
					boolean isNew = false;
					try {
						isNew = prod.getBoolean("isNew");
					} catch (JSONException e) {
					}
					// The second-to-last flag marks the last product in the list.
					fragment = ProductFragment.newInstance(prod.getString("name"), prod.getString("description"), img, urlDetail, urlApk, totalBytes, mTag, mIsFeatured, prodIndex == mProducts.length-1, isNew);
				}
			} catch (JSONException e) {
				Log.e("Add products", "Errore: "+e.getMessage());
			}
		}
		return fragment;
	}

	
	/**
	 * Loads mBackgroundImages[arrayIndex] and hands it to showLoadedImage; an out-of-range index
	 * or a blank URL returns without loading. loadInBackground true means a slideshow step, so no
	 * spinner is passed and the old image is hidden after the fade.
	 */
	private void showImage(final int arrayIndex, final boolean loadInBackground) {

		if (mBackgroundImages == null || mBackgroundImages.length == 0 || arrayIndex < 0 || arrayIndex > mBackgroundImages.length-1) {
			return;
		}
		
		String imageUrl = mBackgroundImages[arrayIndex]; 
		if (imageUrl == null || imageUrl.trim().isEmpty()) {
			return;
		}
		
		// gestione immagini multiple (max 2)
		final ImageView currentImageView = mNextImageView;
		if (mNextImageView == null || mNextImageView == mView.findViewById(R.id.imageView2)) {
			mNextImageView = (ImageView)mView.findViewById(R.id.imageView);
		} else if (mNextImageView == mView.findViewById(R.id.imageView)) {
			mNextImageView = (ImageView)mView.findViewById(R.id.imageView2);
		}
		
			if (imageUrl.indexOf("../") == 0) {
				imageUrl = IxmetorApplication.getAppContext().getResources().getString(R.string.HOST_DOMAIN_IMAGES)+imageUrl.substring(3);
			}
			if (imageUrl.indexOf("http://") == -1 && imageUrl.indexOf("https://") == -1) {
				imageUrl = IxmetorApplication.getAppContext().getResources().getString(R.string.HOST_DOMAIN_IMAGES)+imageUrl;
			}
			int currentWidth = ResolutionIndependent.SCREEN_WIDTH;
			int currentHeight = mImageHeight;
			ImageSize targetSize = new ImageSize(currentWidth, currentHeight);
			// Images are cached on disk but not in memory, decoded as RGB_565 and scaled to
			// exactly the box size.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(false)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.considerExifParams(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();
			ImageLoader.getInstance().loadImage(imageUrl,targetSize,options,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(final String imageUri,View view,Bitmap loadedImage) {
					mImageRealWidth = loadedImage.getWidth();
					// mNextImageView is read when loading finishes, not when it starts, so it must
					// not switch again while a load is pending.
					showLoadedImage(mNextImageView,loadedImage,arrayIndex,(loadInBackground ? null : (ProgressBar)mView.findViewById(R.id.imageLoader)),currentImageView);
				}
			});
	}

	/**
	 * Sizes bmImage to cover the box, fades it in over 500 ms, then either hides the previous
	 * image or fades the title in, and schedules the next slide.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void showLoadedImage(final ImageView bmImage, final Bitmap bmp, final int arrayIndex,final ProgressBar spinner,final ImageView currentImage) {
		bmImage.setVisibility(View.INVISIBLE);
		bmImage.setImageBitmap(bmp);
		
		int imgH = bmImage.getDrawable().getIntrinsicHeight();
		int imgW = bmImage.getDrawable().getIntrinsicWidth();
		int deviceW = ResolutionIndependent.SCREEN_WIDTH;
		int deviceH = mImageHeight;
		float rw = (float)deviceW/(float)imgW;
		float rh = (float)deviceH/(float)imgH;
		// The larger scale ratio makes the image cover both dimensions, and the frame crops the
		// overflow. For example, a 1080 px wide, 1920 px tall box with a 540x1200 image gives rw=2
		// and rh=1.6, so r=2 and the image becomes 1080x2400, centred.
		float r = (rw>rh ? rw : rh);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)Math.floor(imgW*r), (int)Math.floor(imgH*r));
	    layoutParams.gravity = Gravity.CENTER;
		bmImage.setLayoutParams(layoutParams);
		
		// Only from the second image on: the new view goes above the old one, then the titles and
		// products are raised above it again.
		if (currentImage != null) {
			bmImage.bringToFront();
			if (mTitleContainer != null) {
				mTitleContainer.bringToFront();
			}
			if (mProductsContainer != null) {
				mProductsContainer.bringToFront();
			}
			if (mProductFeatured != null) {
				mProductFeatured.bringToFront();
			}
		}
		bmImage.setAlpha(0f);
		bmImage.setVisibility(View.VISIBLE);
		bmImage.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (spinner == null) {
					if (currentImage != null) {
						currentImage.setVisibility(View.GONE);
					}
				} else {
					if (mTitleContainer != null) {
						mTitleContainer.animate().alpha(1f).setDuration(500).setListener(null);
					}
				}
				// With two or more images the next index wraps round, so three images run 0, 1, 2,
				// 0 and so on, each step 10 s after the previous fade ends.
				if (mBackgroundImages.length > 1) {
					// start slide show
					int nextArrayIndexTmp = arrayIndex+1;
					if (nextArrayIndexTmp >= mBackgroundImages.length) {
						nextArrayIndexTmp = 0;
					}
					final int nextArrayIndex = nextArrayIndexTmp;
					Timer slideShow = new Timer();
					slideShow.schedule(continueSlideshow(nextArrayIndex,slideShow), 10000);
				}
			}
		});
    	
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}
	}
	
    /**
     * Hiding the root view makes the next timer tick reschedule instead of advancing.
     */
    public void pauseSlideShow() {
    	mView.setVisibility(View.INVISIBLE); 
    }

    public void resumeSlideShow() {
    	mView.setVisibility(View.VISIBLE); 
    }

	
	/**
	 * Each task runs once and then cancels its own Timer. When the root view is visible it shows
	 * the next image, which schedules the step after it. Otherwise it schedules the same index
	 * again in 10 s. Once the fragment has no activity, nothing more is scheduled and the loop
	 * stops.
	 */
	private TimerTask continueSlideshow(final int nextArrayIndex, final Timer slideShow) {
		return new TimerTask() {
			@Override
			public void run() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (mView.getVisibility() == View.VISIBLE) {
								showImage(nextArrayIndex,true);
							} else {
								Timer slideShow = new Timer();
								slideShow.schedule(continueSlideshow(nextArrayIndex,slideShow), 10000);
							}
						}
					});
				}
				slideShow.cancel();
			}
		};
	}
	
	/**
	 * Floored; with applyRatio false it is the raw laid-out height, and it is 0 before the first
	 * layout.
	 */
	public int getProductsContainerHeight(boolean applyRatio) {
		return (int)Math.floor(mProductsHeight/(applyRatio ? RATIO_PRODUCTS_MOVEMENT : 1.0f));  
	}
	

}
