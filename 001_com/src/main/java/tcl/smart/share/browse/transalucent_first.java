/*
 * Activity that plays a slide animation on its image and closes when its button is tapped or after
 * six seconds, whichever comes first.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsadex.multiscreen.interactive.improve.R;

public class transalucent_first extends Activity {
	private Animation myAnimation_Translate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transalucent_first);
		myAnimation_Translate=AnimationUtils.loadAnimation(this,R.anim.my_translate_action);
		
		ImageView iv=(ImageView)findViewById(R.id.imageView1);
		iv.startAnimation(myAnimation_Translate);
		Button bt=(Button)findViewById(R.id.button100);
		
		bt.setOnClickListener(new View.OnClickListener()
		{
           @Override
           public void onClick(View v) 
           {
        	   transalucent_first.this.finish();
           }	
		});
		
		Handler handler=new Handler();
		// The delayed finish still runs 6000 ms after creation even if the button has already
		// closed the activity.
		handler.postDelayed(runnable, 6000);
	}
	
	private Runnable runnable =new Runnable()
	{
		public void run()
		{
			transalucent_first.this.finish();
		}
	};
}
