/*
 * Callbacks from a VerticalTagViewGroup: one for its add button, and one for deleting, which also
 * passes the tag view the delete control was rendered for.
 */
package de.evrovel.deliveryinformation.listener;

import de.evrovel.deliveryinformation.custom_elements.tag_views.TagView;
import de.evrovel.deliveryinformation.custom_elements.tag_views.VerticalTagViewGroup;

public interface VerticalTagViewGroupListener {
    void onClickAddButtonOnVerticalTagViewGroup(VerticalTagViewGroup renderedOnVerticalTagViewGroup);

    void onClickDeleteVerticalViewGroup(VerticalTagViewGroup renderedOnVerticalTagViewGroup,
                                        TagView renderedForTagView);
}
