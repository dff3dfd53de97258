/*
 * Supplies ViewPager pages for a list of products, one inflated vp_image view per page.
 * instantiateItem adds the page to the container at once and starts an ImageLoadTask. The task
 * downloads the image URL on a background thread and sets the bitmap on the main thread when done.
 * The page view itself is the key object that isViewFromObject and destroyItem rely on.
 */
package com.example.myschool.imageslider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.myschool.R;
import com.example.myschool.Studentselect;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * One page per product; each image is fetched from its URL off the main thread.
 */
public class ImageSlideAdapter extends PagerAdapter {

	Activity activity;
	List<Product> products;

	public ImageSlideAdapter(Activity activity, List<Product> products, Studentselect studentselect) {
		this.activity = activity;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot false, inflate returns the vp_image root itself rather than the
		// container, so it can be added and returned as the page key.
		View view = inflater.inflate(R.layout.vp_image, container, false);
		ImageView mImageView = (ImageView) view.findViewById(R.id.image_display);
		// Nothing is cached, so a page that is destroyed and created again downloads its image
		// once more.
		new ImageLoadTask(mImageView).execute(products.get(position).getImageUrl());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;

		public ImageLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream is = new URL(urls[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed download returns null, which leaves the page's ImageView as the layout
				// set it.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// decodeStream also yields null for data that is not an image, so both failures end
			// here without touching the view.
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}
}
