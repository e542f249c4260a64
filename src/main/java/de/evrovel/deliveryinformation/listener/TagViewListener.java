/*
 * Callbacks for a click on a tag view or on its close button, passing the sender and that tag
 * view.
 */
package de.evrovel.deliveryinformation.listener;

import de.evrovel.deliveryinformation.custom_elements.tag_views.TagView;

public interface TagViewListener {
    void onClickTagViewCloseButton(Object sender, TagView tagView);
    void onClickTagView(Object sender, TagView tagView);
}
