/*
 * Lets a view report GONE without changing its stored visibility: silence forces getVisibility to
 * return GONE, and unsilence clears that and returns whether the stored visibility is other than
 * GONE.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SilentView extends View {
	private boolean silent;
	
	public SilentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void silence() {
		silent = true;
	}
	
	public boolean unsilence() {
		silent = false;
		
		int visibility = getVisibility();
		
		return visibility != GONE;
	}
	
	@Override
	public int getVisibility() {
		return silent ? GONE : super.getVisibility();
	}
	
}
