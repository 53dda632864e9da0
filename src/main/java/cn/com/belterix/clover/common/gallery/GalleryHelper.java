/*
 * Contract for filling one gallery page and attaching optional original-image and save controls.
 */
package cn.com.belterix.clover.common.gallery;

import android.view.View;

public interface GalleryHelper  {
	
	public void showGalleryItem(View itemView,GalleryParam param);

	public void attachOrginOperView(View orginOperView);
	
	public void attachSaveOperView(View orginOperView);
}
