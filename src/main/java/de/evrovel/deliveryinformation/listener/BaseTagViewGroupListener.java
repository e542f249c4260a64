/*
 * Callbacks for a click on a tag view or on its close button, passing the sender.
 */
package de.evrovel.deliveryinformation.listener;

import de.evrovel.deliveryinformation.custom_elements.tag_views.TagView;

public interface BaseTagViewGroupListener {
    void onClickTagViewCloseButton(Object sender, TagView tagView);

    void onClickTagView(Object sender, TagView tagView);
}
