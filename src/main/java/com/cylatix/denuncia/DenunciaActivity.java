/*
 * Screen where the user types a report about an item and sends it from the action bar. On creation
 * it logs a screen view to the analytics tracker. Choosing the send menu item builds a Denuncia
 * from the typed text plus the item id, report type and current user, all read from the shared
 * application bag. It then clears the item and type entries, posts the report without a listener
 * and closes the screen. Whichever screen opens this one must first put idItemDenuncia,
 * tipoDenuncia and usuario in the bag.
 */
package com.cylatix.denuncia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.usuario.Usuario;

public class DenunciaActivity extends AppCompatActivity {
	
	private EditText txtMensagem;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.denuncia);
        
		App application = (App)getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Denuncia");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		txtMensagem = (EditText)this.findViewById(R.id.txtMensagem);
        
    }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu_denuncia, menu);
      return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retorno;

    // Only the send item is handled here; every other item goes to the default handling.
    if (item.getItemId()==R.id.enviar) {
      enviarDenuncia();

      retorno=true;
    }
    else {
      retorno=super.onOptionsItemSelected(item);
    }

    return(retorno);
  } 
  
  private void enviarDenuncia(){
  	
		Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");  	
		
		Denuncia denuncia = new Denuncia();
		denuncia.setDescricao(txtMensagem.getText().toString());
		denuncia.setIdItemDenuncia((String)PurpleBag.getApplicationBag().getAttribute("idItemDenuncia"));
		denuncia.setTipoDenuncia((TipoDenunciaEnum)PurpleBag.getApplicationBag().getAttribute("tipoDenuncia"));
		denuncia.setIdUsuarioDenuncia(usuario.getId());
		denuncia.setNomeUsuarioDenuncia(usuario.getNome());
  	
		// Clearing these entries means a later report has to set them again instead of reusing
		// this item.
		PurpleBag.getApplicationBag().setAttribute("tipoDenuncia", null);
		PurpleBag.getApplicationBag().setAttribute("idItemDenuncia", null);
  	
		new DenunciaService(this).salvarDenuncia(denuncia, null);
	
		this.finish();
  }

}
