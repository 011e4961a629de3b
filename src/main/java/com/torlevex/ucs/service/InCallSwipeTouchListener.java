/*
 * Turns a finger stroke on the call screen into a configured ring action. The down event stores
 * the start point on the service and move events are ignored. The up event measures the stroke,
 * picks its dominant axis and direction, reads that direction's swipe preference and passes it to
 * performRingAction. Nothing is done while swiping is disabled or previewMode is on.
 */
package com.torlevex.ucs.service;

import android.view.MotionEvent;
import android.view.View;
import com.torlevex.ucs.core.PrefsStore;

class InCallSwipeTouchListener implements View.OnTouchListener {
    final  InCallService service;
    InCallSwipeTouchListener (InCallService instance){
        service = instance;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x_limit;
        int y_limit;

         if ( service.swipeEnabled && InCallService.previewMode == false ) {
         final int action = event.getAction();
         final float curXTouch = event.getX();
         final float curYTouch = event.getY();
         switch (action) {
             case MotionEvent.ACTION_DOWN:

                 // The start point is kept on the service because each event arrives in a separate
                 // onTouch call.
                 service.lastTouchX = curXTouch;
                 service.lastTouchY = curYTouch;
                 break;

             case MotionEvent.ACTION_MOVE: {
                 break;
             }

             case MotionEvent.ACTION_UP: {
                 // Distances are absolute and truncated to int, so the direction is taken from the
                 // signed difference below.
                 int deltaX = (int) Math.abs(curXTouch - service.lastTouchX);
                 int deltaY = (int) Math.abs(curYTouch - service.lastTouchY);
                 // Example: touchSlop 8 gives a limit of 40 px; the later distance check then
                 // needs more than 80.
                 x_limit = service.touchSlop * 5;
                 y_limit = service.touchSlop * 5;

                 // A stroke must exceed the limit on at least one axis; shorter strokes do
                 // nothing.
                 if (deltaX > x_limit || deltaY > y_limit) {
                     // Ties go vertical, because only a deltaX strictly greater than deltaY counts
                     // as horizontal.
                     if ( deltaX > deltaY ) { //Horizontal swipe
                         //Trigger action corresponding to direction
                         if ( curXTouch - service.lastTouchX > 0 ) {
                             // Swipe right
                             int dist = (int)Math.abs(curXTouch - service.lastTouchX);
                             String action_name;
                             // Passing the first test is not enough: deltaX 60 with limit 40
                             // reaches here but fails 60 > 80, so no action runs.
                             if ( dist > x_limit*2 ){
                                 // The preference holds the action name; "0" is used when it is
                                 // unset.
                                 action_name = PrefsStore.getString("swipe_right_pref_l", "0");
                                 service.performRingAction(action_name);
                             }
                         } else {
                             //Swipe left
                             int dist = (int)Math.abs(curXTouch - service.lastTouchX);
                             String action_name;
                             if ( dist > x_limit*2 ){
                                 action_name = PrefsStore.getString("swipe_left_pref_l", "0");
                                 service.performRingAction(action_name);
                             }
                         }
                     } else {
                         // Vertical swipe
                         // Trigger action corresponding to direction
                         if ( curYTouch - service.lastTouchY > 0 ) {
                             // Swipe down
                             int dist = (int) Math.abs(curYTouch - service.lastTouchY);
                             String action_name;
                             if ( dist > y_limit*2 ){
                                 action_name = PrefsStore.getString("swipe_down_pref_l", "0");
                                 service.performRingAction(action_name);
                             }
                         } else {
                             // Swipe up
                             int dist = (int) Math.abs(curYTouch - service.lastTouchY);
                             String action_name;
                             if ( dist > y_limit*2 ){
                                 action_name = PrefsStore.getString("swipe_up_pref_l", "0");
                                 service.performRingAction(action_name);
                             }
                         }
                     }
                 }
                 break;
             }
         }
         }
         // Returning true consumes every event, even when swiping is off, so the view's own touch
         // handling never runs.
         return true;
}
};
