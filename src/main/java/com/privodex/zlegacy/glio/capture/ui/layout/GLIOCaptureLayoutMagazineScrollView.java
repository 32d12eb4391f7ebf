/*
 * Scroll view over an expandable horizontal list. After the base selection step, it opens the
 * group for the selected layout's slot count and marks the child button whose layout has the same
 * name as the selected layout.
 */
package com.privodex.zlegacy.glio.capture.ui.layout;

import android.content.Context;

import com.privodex.ui.HorizontalExpandableListLayout;
import com.privodex.ui.HorizontalExpandableScrollView;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureLayoutManager;

public class GLIOCaptureLayoutMagazineScrollView extends HorizontalExpandableScrollView {

	public GLIOCaptureLayoutMagazineScrollView(Context context, HorizontalExpandableListLayout listLayout) {

		super(context, listLayout);

	}

	@Override
	protected void setSelectedItemInfo() {

		super.setSelectedItemInfo();
		
		// groups are indexed by slot count, starting at one slot
		for (int i = 0 ; i < listLayout.groupDetailList.get(GLIOCaptureLayoutManager.getManager().getSelectedLayout().slotCount - 1).childList.size() ; i++) {
			
			GLIOCaptureLayoutButton layoutButton = (GLIOCaptureLayoutButton) listLayout.groupDetailList.get(GLIOCaptureLayoutManager.getManager().getSelectedLayout().slotCount - 1).childList.get(i);
			
			// Matched by name, not by instance, and the first match ends the search. If no button
			// matches, no group is opened and no child is selected here.
			if (layoutButton.getLayout().name.equals(GLIOCaptureLayoutManager.getManager().getSelectedLayout().name)) {
				
				listLayout.setOpenedGroupView(listLayout.groupDetailList.get(GLIOCaptureLayoutManager.getManager().getSelectedLayout().slotCount - 1).groupView);
				listLayout.setSelectedChildView(layoutButton);
				
				break;
			}
			
		}
		
	}
	
}
