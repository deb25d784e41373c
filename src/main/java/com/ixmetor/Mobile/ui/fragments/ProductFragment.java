/*
 * Builds one product entry in a list. newInstance packs ten values into the argument bundle, and
 * onCreate restores them. onCreateView inflates the layout, scales its margins, sizes and text by
 * ResolutionIndependent.RATIO, and shows or hides the image, the "new" badge, the detail button
 * and the separator depending on which values are present. Relative image paths get the
 * HOST_DOMAIN_IMAGES string resource as a prefix and are loaded asynchronously through Universal
 * Image Loader at the scaled size. Clicking the detail button sends the detail URL to the host
 * activity through OnProductFragmentListener, which onAttach stores and onDetach clears.
 */
package com.ixmetor.Mobile.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.IxmetorApplication;
import com.ixmetor.Mobile.components.FontFactory;
import com.ixmetor.utils.ResolutionIndependent;
import com.ixmetor.utils.StringUtil;

/**
 * Use the {@link ProductFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ProductFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle keys shared by newInstance and onCreate; both sides must use the same key.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_DESCRIPTION = "description";
	private static final String ARG_IMAGE_URL = "imageUrl";
	private static final String ARG_DETAIL_URL = "detailUrl";
	private static final String ARG_APK_URL = "apkUrl";
	private static final String ARG_TOTAL_BYTES = "totalBytes";
	private static final String ARG_PARENT_TAG = "parentTag";
	private static final String ARG_IS_FEATURED = "isFeatured";
	private static final String ARG_IS_LAST = "isLast";
	private static final String ARG_IS_NEW = "isNew";

	private String mTitle;
	private String mDescription;
	private String mImageUrl;
	private String mDetailUrl;
	private String mApkUrl;
	private int mTotalBytes;
	private String mParentTag;
	private boolean mIsFeatured;
	private boolean mIsLast;
	private boolean mIsNew;
	
	private TextView mProductTitle;
	/**
	 * Root of the inflated layout; featured products clear its background.
	 */
	private View mView;

	private OnProductFragmentListener mListener;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param title product title
	 * @param description product description
	 * @param imageUrl product image
	 * @param detailUrl product detail url
	 * @param apkUrl apk url
	 * @param totalBytes total bytes
	 * @param parentTag the parent tag
	 * @param isFeatured true if the product is featured
	 * @param isLast true if this is the last product
	 * @param isNew show "new" in product box
	 * @return A new instance of fragment ProductFragment.
	 */
	public static ProductFragment newInstance(String title, String description, String imageUrl, String detailUrl, String apkUrl, int totalBytes, String parentTag, boolean isFeatured, boolean isLast, boolean isNew) {
		ProductFragment fragment = new ProductFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_DESCRIPTION, description);
		args.putString(ARG_IMAGE_URL, imageUrl);
		args.putString(ARG_DETAIL_URL, detailUrl);
		args.putString(ARG_APK_URL, apkUrl);
		args.putInt(ARG_TOTAL_BYTES, totalBytes);
		args.putString(ARG_PARENT_TAG, parentTag);
		args.putBoolean(ARG_IS_FEATURED, isFeatured);
		args.putBoolean(ARG_IS_LAST, isLast);
		args.putBoolean(ARG_IS_NEW, isNew);
		fragment.setArguments(args);
		return fragment;
	}
	
	public ProductFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments every field keeps its default: strings null, flags false, mTotalBytes
		// 0.
		if (getArguments() != null) {
			mTitle = getArguments().getString(ARG_TITLE);
			mDescription = getArguments().getString(ARG_DESCRIPTION);
			mImageUrl = getArguments().getString(ARG_IMAGE_URL);
			mDetailUrl = getArguments().getString(ARG_DETAIL_URL);
			mApkUrl = getArguments().getString(ARG_APK_URL);
			mTotalBytes = getArguments().getInt(ARG_TOTAL_BYTES);
			mParentTag = getArguments().getString(ARG_PARENT_TAG);
			mIsFeatured = getArguments().getBoolean(ARG_IS_FEATURED);
			mIsLast = getArguments().getBoolean(ARG_IS_LAST);
			mIsNew = getArguments().getBoolean(ARG_IS_NEW);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v;

		v = inflater.inflate(R.layout.fragment_product, container, false);
		
		mView = v;

		//adjust image container
		FrameLayout imageContainer = (FrameLayout) v.findViewById(R.id.image_container);
		LinearLayout.LayoutParams llpic = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
		llpic.leftMargin = (int) (llpic.leftMargin * ResolutionIndependent.RATIO);
		llpic.rightMargin = (int) (llpic.rightMargin * ResolutionIndependent.RATIO);
		llpic.topMargin = (int) (llpic.topMargin * ResolutionIndependent.RATIO);
		llpic.width = (int) (llpic.width * ResolutionIndependent.RATIO);
		llpic.height = (int) (llpic.height * ResolutionIndependent.RATIO);

		//product title
		mProductTitle = (TextView) v.findViewById(R.id.product_title);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mProductTitle.getLayoutParams();
		llp.leftMargin = (int) (llp.leftMargin * ResolutionIndependent.RATIO);
		llp.topMargin = (int) (llp.topMargin * ResolutionIndependent.RATIO);
		
		//product image
		final ImageView productImage = (ImageView) v.findViewById(R.id.product_image);
		FrameLayout.LayoutParams flpi = (FrameLayout.LayoutParams) productImage.getLayoutParams();
		
		// Width left for the title and description: the screen width minus what sits to their
		// left. With an image, that is the image container's margins and width plus the title's
		// left margin; without one, it is the title's left margin twice. Example: screen 720,
		// image margins 20 and 20, width 200, title margin 15 gives 720 - 255 = 465. It reads
		// values already scaled above, so those lines must run first.
		int maxTextWidth = ResolutionIndependent.SCREEN_WIDTH - (int) Math.floor((mImageUrl != null ? llpic.rightMargin + llpic.width + llpic.leftMargin : llp.leftMargin) + llp.leftMargin);
		if(mIsFeatured) {
			//set transparent background
			mView.setBackgroundColor(Color.TRANSPARENT);
		}
		mProductTitle.setMaxWidth(maxTextWidth);
		// A negative extra spacing pulls the title's lines together; at a ratio of 0.5 they move
		// 15 px closer.
		mProductTitle.setLineSpacing(-30 * ResolutionIndependent.RATIO, 1);
		mProductTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mProductTitle.getTextSize() * ResolutionIndependent.RATIO);
		mProductTitle.setTypeface(FontFactory.getOmnesRegularRoman(IxmetorApplication.getAppContext()));
		mProductTitle.setText(mTitle);
		// The params were changed in place and are set back so the title picks up its scaled
		// margins.
		mProductTitle.setLayoutParams(llp);
		
		//product description
		TextView productDescription = (TextView) v.findViewById(R.id.product_description);
		LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) productDescription.getLayoutParams();
		llp1.leftMargin = (int) (llp1.leftMargin * ResolutionIndependent.RATIO);
		llp1.topMargin = (int) (llp1.topMargin * ResolutionIndependent.RATIO);
		productDescription.setMaxWidth(maxTextWidth);
		productDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, productDescription.getTextSize() * ResolutionIndependent.RATIO);
		productDescription.setTypeface(FontFactory.getOmnesRegularRoman(IxmetorApplication.getAppContext()));
		productDescription.setText(StringUtil.trimTrailingWhitespace(Html.fromHtml(mDescription)));
		productDescription.setLayoutParams(llp1);
		
		//resize product button
		Button dettaglioButton = (Button) v.findViewById(R.id.button_dettaglio);
		
		// A URL made only of whitespace counts as missing. The button is then GONE, so it takes no
		// space, and it gets no click listener.
		if(mDetailUrl != null &&  !mDetailUrl.trim().equals("")) {
			//adjust dettagli button look
			dettaglioButton.setOnClickListener(this);
			llp = (LinearLayout.LayoutParams) dettaglioButton.getLayoutParams();
			// With an APK URL the layout margin is scaled; without one, a base of 45 is used, so
			// 0.5 gives floor(22.5) = 22.
			if(mApkUrl != null) {
				llp.leftMargin = (int) (llp.leftMargin * ResolutionIndependent.RATIO);
			} else {
				llp.leftMargin = (int) Math.floor(45F * ResolutionIndependent.RATIO);
			}
			llp.topMargin = (int) (llp.topMargin * ResolutionIndependent.RATIO);
			// Fixed base size of 440 by 80, scaled; a ratio of 0.5 gives 220 by 40.
			llp.width = (int) Math.floor(440F * ResolutionIndependent.RATIO);
			llp.height = (int) Math.floor(80F * ResolutionIndependent.RATIO);
			dettaglioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dettaglioButton.getTextSize() * ResolutionIndependent.RATIO);
			dettaglioButton.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));
			dettaglioButton.setLayoutParams(llp);

			// Assumes the button's background is a GradientDrawable; any other drawable type makes
			// this cast throw.
			GradientDrawable shape = (GradientDrawable) dettaglioButton.getBackground();
			shape.setCornerRadius(10 * ResolutionIndependent.RATIO);
			// The stroke is at least 2 px: at a ratio of 0.4, floor(1.6) = 1 is raised to 2.
			int strokeW = (int) (Math.floor(4 * ResolutionIndependent.RATIO));
			if (strokeW < 2) {
				strokeW = 2;
			}
			shape.setStroke(strokeW, Color.parseColor("#8bb607"));
		} else {
			dettaglioButton.setVisibility(View.GONE);
		}
		
		//"new" image, shown only for new products with an image
		final ImageView newImg = (ImageView) v.findViewById(R.id.image_new);
		// Without an image URL both the image and the badge are removed from the layout, so the
		// text can use the width computed above.
		if(mImageUrl == null) {
			//hide image place holder if not present
			productImage.setVisibility(View.GONE);
			newImg.setVisibility(View.GONE);
		} else {
			flpi.width = (int) (flpi.width * ResolutionIndependent.RATIO);
			flpi.height = (int) (flpi.height * ResolutionIndependent.RATIO);

			String imageUrl = mImageUrl;

			// A leading "../" is replaced by the host prefix: "../img/a.png" becomes the resource
			// value plus "img/a.png".
			if (imageUrl.indexOf("../") == 0) {
				imageUrl = IxmetorApplication.getAppContext().getResources().getString(R.string.HOST_DOMAIN_IMAGES) + imageUrl.substring(3);
			}

			// The scheme is searched anywhere in the string, not only at its start. A path
			// prefixed in the step above is prefixed again unless the resource value itself
			// contains one of the two schemes.
			if (imageUrl.indexOf("http://") == -1 && imageUrl.indexOf("https://") == -1) {
				imageUrl = IxmetorApplication.getAppContext().getResources().getString(R.string.HOST_DOMAIN_IMAGES) + imageUrl;
			}

			// The target is the scaled on-screen size, so with EXACTLY scaling the bitmap is
			// decoded down to the size the view shows.
			ImageSize targetSize = new ImageSize(flpi.width, flpi.height);

			// Images are cached on disk only, and RGB_565 uses two bytes per pixel and drops
			// alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(false)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.considerExifParams(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();

			// loadImage does not bind to a view, so the listener sets the bitmap itself. Only
			// completion is handled, so on a failure the image view stays as inflated.
			ImageLoader.getInstance().loadImage(imageUrl, targetSize, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					productImage.setImageBitmap(loadedImage);
				}
			});

			// The badge can only appear when an image is present, because this branch runs only
			// with an image URL.
			if(mIsNew) {
				//adjust "new" image
				flpi = (FrameLayout.LayoutParams) newImg.getLayoutParams();
				flpi.width = (int) (flpi.width * ResolutionIndependent.RATIO);
				flpi.height = (int) (flpi.height * ResolutionIndependent.RATIO);
				flpi.topMargin = (int) (flpi.topMargin * ResolutionIndependent.RATIO);
				newImg.setVisibility(View.VISIBLE);
			}
		}

		FrameLayout productSeparator = (FrameLayout) v.findViewById(R.id.product_separator);
		// INVISIBLE keeps the separator's space, so the last entry stays as tall as the others.
		if(mIsLast == true) {
			//hide separator if last product
			productSeparator.setVisibility(View.INVISIBLE);
		} else {
			//adjust separator
			llp = (LinearLayout.LayoutParams) productSeparator.getLayoutParams();
			llp.leftMargin = (int) (llp.leftMargin * ResolutionIndependent.RATIO);
			llp.rightMargin = (int) (llp.rightMargin * ResolutionIndependent.RATIO);
			llp.topMargin = (int) (llp.topMargin * ResolutionIndependent.RATIO);
			llp.height = (int) (llp.height * ResolutionIndependent.RATIO);
			// Same 2 px floor as the button stroke, so a thin separator doesn't round to nothing.
			if (llp.height < 2) {
				llp.height = 2;
			}
		}
		
		ViewTreeObserver vto = mProductTitle.getViewTreeObserver(); 
		// The title's measured height is only known after layout, so the resize waits for the
		// first global layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mProductTitle.getLayoutParams();
				// Adds a scaled gap below the measured title; at a ratio of 0.5, 35 becomes 17 px.
				llp.height = mProductTitle.getMeasuredHeight() + (int) (35F * ResolutionIndependent.RATIO);
				mProductTitle.setLayoutParams(llp);

				ViewTreeObserver obs =  mProductTitle.getViewTreeObserver();
				// Removing the listener right away matters: setLayoutParams starts a new layout,
				// and the height would otherwise grow by the gap on every pass.
				obs.removeGlobalOnLayoutListener(this);
			} 
		});

		return v;
		
	}

	@Override
	public void onClick(View view) {

		if (mListener != null) {

			int id = view.getId();

			// Only the detail button is registered with this listener, and only when a detail URL
			// is present.
			switch (id) {

				case R.id.button_dettaglio:
					mListener.onProductShowDetail(mDetailUrl);
					break;

			}

		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that doesn't implement the interface fails here with the activity named in
			// the message.
			mListener = (OnProductFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so clicks after detaching don't reach the old activity.
		mListener = null;
	}

	public interface OnProductFragmentListener {
		void onProductShowDetail(String url);
	}

}
