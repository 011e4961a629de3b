/*
 * Maps a finger stroke on the outgoing-call screen to a configured button action. The down event
 * stores the start point on the service and move events are ignored. The up event measures the
 * stroke, chooses the larger axis and its direction, reads that direction's swipe preference and
 * hands it to dispatchButtonAction. When swipeEnabled is false, nothing is read or dispatched.
 */
package com.torlevex.ucs.service;

import android.view.MotionEvent;
import android.view.View;
import com.torlevex.ucs.core.PrefsStore;

class OutcallSwipeTouchListener implements View.OnTouchListener {
    final  OutcallService service;
    OutcallSwipeTouchListener (OutcallService instance){
        service = instance;
    }
    @Override
    public boolean onTouch (View view, MotionEvent event){
        if ( service.swipeEnabled ) {
            int x_limit;
            int y_limit;

            final int action = event.getAction();
            final float curXTouch = event.getX();
            final float curYTouch = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    // The start point lives on the service because down and up arrive in separate
                    // onTouch calls.
                    service.touchStart_X = curXTouch;
                    service.touchStart_Y = curYTouch;
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP: {
                    int deltaX = (int) Math.abs(curXTouch - service.touchStart_X);
                    int deltaY = (int) Math.abs(curYTouch - service.touchStart_Y);
                    // Both limits are five touch slops; with touchSlop 8 that is 40 px.
                    x_limit = service.touchSlop * 5;
                    y_limit = service.touchSlop * 5;

                    // Strokes no longer than the limit on either axis are dropped.
                    if (deltaX > x_limit || deltaY > y_limit) {
                        // Equal deltas count as vertical, since a horizontal swipe needs deltaX
                        // strictly larger.
                        if ( deltaX > deltaY ) { //Horizontal swipe
                            //Trigger action corresponding to direction
                            String action_name;
                            if ( curXTouch - service.touchStart_X > 0 ) { // Swipe right
                                int dist = (int)Math.abs(curXTouch - service.touchStart_X);
                                // The action needs twice the limit: with limit 40, a dist of 60
                                // passes the check above but fails 60 > 80.
                                if ( dist > x_limit*2 ) {
                                    // Falls back to "0" when the preference is unset.
                                    action_name = PrefsStore.getString("swipe_right_pref_l", "0");
                                    service.dispatchButtonAction(action_name);
                                }
                            } else { //Swipe left
                                int dist = (int)Math.abs(curXTouch - service.touchStart_X);
                                if ( dist > x_limit*2 ) {
                                    action_name = PrefsStore.getString("swipe_left_pref_l", "0");
                                    service.dispatchButtonAction(action_name);
                                }
                            }
                        } else { // Vertical swipe
                            // Trigger action corresponding to direction
                            String action_name;
                            // Screen y grows downward, so a positive difference is a downward
                            // swipe.
                            if ( curYTouch - service.touchStart_Y > 0 ) { // Swipe down
                                int dist = (int) Math.abs(curYTouch - service.touchStart_Y);
                                if ( dist > y_limit*2 ) {
                                    action_name = PrefsStore.getString("swipe_down_pref_l", "0");
                                    service.dispatchButtonAction(action_name);
                                }
                            } else { // Swipe up
                                int dist = (int) Math.abs(curYTouch - service.touchStart_Y);
                                if ( dist > y_limit*2) {
                                    action_name = PrefsStore.getString("swipe_up_pref_l", "0");
                                    service.dispatchButtonAction(action_name);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        // Every event is consumed, even with swiping off, so the view's own touch handling never
        // sees them.
        return true;
    }
};
