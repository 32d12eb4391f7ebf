/*
 * Runnable whose run method calls GlobalInteraction.endIgnoringAllEvents(); it keeps the
 * GalleryActivity passed to its constructor in a final field.
 */
package com.privodex.support.gallery;

import com.pelratec.GlobalInteraction;

class EndIgnoringEventsTask implements Runnable {      private final GalleryActivity galleryActivity;      EndIgnoringEventsTask(final GalleryActivity activity) {          galleryActivity = activity;      }      public void run() {          GlobalInteraction.endIgnoringAllEvents();      }  }
