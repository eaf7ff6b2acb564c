/*
 * Shows a text editor prefilled from the launching Intent's extras and returns the typed text to
 * the caller. onCreate reads the optional "title", "content" and "maxLength" extras. submitInput
 * sends the text back under "content" with result code 1 and closes the screen.
 */
package cn.com.elvito;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.ixrodor.elvito.basic.BasicActivity;

public class CommInputActivity extends BasicActivity{
	
	
	private EditText et_input;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		
		et_input = (EditText)findViewById(R.id.et_input);
		
		Bundle bundle = this.getIntent().getExtras();
		
		// The extras Bundle itself must be present, since containsKey is called on it directly;
		// each individual key is optional.
		if(bundle.containsKey("title")){
			setText(R.id.title_, bundle.getString("title"));
		}
		if(bundle.containsKey("content")){
			et_input.setText(bundle.getString("content"));
		}
		if(bundle.containsKey("maxLength")){
			// The length filter caps how many characters can be typed; without a "maxLength" extra
			// the cap is 20.
			et_input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(bundle.getInt("maxLength")) });  
		}else{
			et_input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20) }); 
		}
		
	}
	
	public void submitInput(View view){
		
		String content = et_input.getText().toString();
		
		Intent intent = new Intent();
        intent.putExtra("content", content);
        // Result code 1 is used instead of Activity.RESULT_OK (-1), so the caller has to check for
        // 1.
        this.setResult(1, intent);
        
        this.finish();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

}
