/*
 * A ScrollView that, on every scroll change, fades in a group of injected image views once the
 * vertical offset passes a threshold, and calls a listener when the visible bottom nears the end
 * of its first child. The views, threshold, margin and flag all come through setters. The flag
 * must hold a value before Person is set and the threshold is crossed, because it is unboxed
 * there. It is also what stops the fade from running twice.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

public class ExScrollView extends ScrollView {
	/**
	 * Called from onScrollChanged on every scroll event that ends inside the bottom margin, so it
	 * can fire many times in a row.
	 */
	public interface ScrollToBottomListener {
		public void onScrollToBottom( ExScrollView scrollView );
	}
	
  public ExScrollView( Context context ) {
    super( context );
  }

  
  public ExScrollView( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }
  
  public ExScrollView( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
  }

  private ScrollToBottomListener scrollToBottomListener;

  /**
   * Pixels taken off the child's height before the bottom test, so the listener fires this much
   * before the true end.
   */
  private int scrollBottomMargin = 0;
  /**
   * Vertical offset the scroll must strictly exceed before the fade sequence starts.
   */
  private int scrollPerson = 0;
  private ImageView Person,Soul,Soul2,Situation,Future,SoulText,SituationText,FutureText;
  /**
   * Becomes true once the sequence has started, so later scrolls past the threshold do nothing.
   */
  private Boolean AnimationFlag;
  
  public void setScrollToBottomListener( ScrollToBottomListener listener ) {
    this.scrollToBottomListener = listener;
  }

  public void setScrollBottomMargin( int value ) {
    this.scrollBottomMargin = value;
  }
  
  public void setScrollPerson(int Person){
	  this.scrollPerson = Person;
  }
  
  public void setPerson(ImageView Person){
	  this.Person = Person;
	  
  }  
  public void setSoul(ImageView Soul){
	  this.Soul = Soul;
  }
  public void setSoul2(ImageView Soul2){
	  this.Soul2 = Soul2;
  }
  public void setSituation(ImageView Situation){
	  this.Situation = Situation;
  }
  public void setFuture(ImageView Future){
	  this.Future = Future;
  }
  public void setSoulText(ImageView SoulText){
	  this.SoulText = SoulText;
  }
  public void setSituationText(ImageView SituationText){
	  this.SituationText = SituationText;
  }
  public void setFutureText(ImageView FutureText){
	  this.FutureText = FutureText;
  }
  public void setAnimationFlag(Boolean AnimationFlag){
	  this.AnimationFlag = AnimationFlag;
  }
  
  @Override
  protected void onScrollChanged( int x, int y, int oldX, int oldY ) {
    super.onScrollChanged( x, y, oldX, oldY );

    View view = getChildAt( 0 );
    
    if(this.Person!=null && y>this.scrollPerson){
    	if(!this.AnimationFlag){
    		// Only Soul2 is optional. If any other view is missing, the exception is swallowed and
    		// the flag stays false, so the whole sequence is tried again on the next scroll.
    		try{
		    	// Each fade lasts 1000 ms. The start delays are 0, 1200, 2200 and 3200 ms, so each
		    	// group begins 200 ms after the previous group ends.
		    	Functions.StartAlphaAnimation(this.Person, 0.0f, 1.0f, 1000, 0);
		    	Functions.StartAlphaAnimation(this.Soul, 0.0f, 1.0f, 1000, 1200);
		    	if(this.Soul2!=null){
		    		Functions.StartAlphaAnimation(this.Soul2, 0.0f, 1.0f, 1000, 1200);
		    	}
		    	Functions.StartAlphaAnimation(this.Situation, 0.0f, 1.0f, 1000, 2200);
		    	Functions.StartAlphaAnimation(this.Future, 0.0f, 1.0f, 1000, 2200);
		    	Functions.StartAlphaAnimation(this.SoulText, 0.0f, 1.0f, 1000, 3200);
		    	Functions.StartAlphaAnimation(this.SituationText, 0.0f, 1.0f, 1000, 3200);
		    	Functions.StartAlphaAnimation(this.FutureText, 0.0f, 1.0f, 1000, 3200);
		    	this.setAnimationFlag(true);
    		}catch(Exception e){
    		}
    	}
    }
    
    if ( scrollToBottomListener != null ) {
      if ( view != null ) {
        // Example: height 800, margin 100, child height 2000; the listener fires once y reaches
        // 1100.
        if ( ( getHeight() + y ) >= ( view.getHeight() - scrollBottomMargin ) ) {
          scrollToBottomListener.onScrollToBottom( this );
        }
      }
    }
  }
}
