/*
 * Holds a Media together with its int index, as two public mutable fields.
 */
package unnamed;

import com.ixletor.j2me.data.Media;

public final class MediaItem {

  public int index;
  public Media media;

  public MediaItem(int index, Media media) {
    this.index = index;
    this.media = media;
  }
}
