/*
 * Shows a three-page introduction in a swipeable pager, then opens the main screen. Each page is a
 * fragment that picks its image and text from dados by its index. btnProximo advances one page at
 * a time and ends the introduction on the last page, which btnEntendi does at once. The page
 * listener keeps btnProximo's label in step with the current page.
 */
package com.cylatix.apresentacao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.principal.PrincipalActivity;
import com.cylatix.usuario.TipoExpEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.usuario.UsuarioTipoExp;

public class ApresentacaoActivity extends AppCompatActivity {

	/**
	 * Must equal the row count of dados; getCount and both page checks depend on it.
	 */
	private static final int TOTAL_PAGINAS = 3;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private Button btnProximo;
	/**
	 * One row per page: column 0 is the drawable, column 1 the string resource.
	 */
	private static final int[][] dados = {
			{ R.drawable.apresentacao_feed, R.string.apresentacao_feed },
			{ R.drawable.apresentacao_detalhe_lider, R.string.apresentacao_lider },
			{ R.drawable.apresentacao_perfil, R.string.apresentacao_perfil }
	};
	private Button btnEntendi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apresentacao);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// pos is the 1-based page number. On the third page (item 2) pos is 3, so the
				// label becomes the ir_cylatix text, and any earlier page shows the proximo text.
				if (mViewPager.getCurrentItem() < TOTAL_PAGINAS) {
					int pos = mViewPager.getCurrentItem() + 1;
					if (pos == TOTAL_PAGINAS) {
						btnProximo.setText(getText(R.string.ir_cylatix));
					} else {
						btnProximo.setText(getText(R.string.proximo));
					}
				}
			}
		});

		btnProximo = (Button) findViewById(R.id.btnProximo);
		btnProximo.setOnClickListener(proximo);

		btnEntendi = (Button) findViewById(R.id.btnEntendi);
		btnEntendi.setOnClickListener(entendi);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_apresentacao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; other items get the default handling.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fragments carry only their index, so the adapter can rebuild any page through getItem after
	 * destroying it.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(View collection, int position, Object o) {
			View view = (View) o;
			((ViewPager) collection).removeView(view);
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return TOTAL_PAGINAS;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "SECTION 1";
			case 1:
				return "SECTION 2";
			case 2:
				return "SECTION 3";
			}
			return null;
		}
	}

	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * The index is kept in the arguments bundle so it survives the system recreating the
		 * fragment.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_apresentacao, container, false);
			TextView textView = (TextView) rootView.findViewById(R.id.section_label);
			// The index is 0 to 2, since getCount is 3, and picks the dados row for both this text
			// and the image below.
			textView.setText(getString(dados[getArguments().getInt(ARG_SECTION_NUMBER)][1]));
			ImageView image = (ImageView) rootView.findViewById(R.id.imgApresentacao);
			image.setImageResource(dados[getArguments().getInt(ARG_SECTION_NUMBER)][0]);
			return rootView;
		}
	}

	private View.OnClickListener entendi = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finalizar();
		}
	};

	/**
	 * On item 0 or 1 the pager moves one page forward; on item 2, the last, it ends the
	 * introduction.
	 */
	private View.OnClickListener proximo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mViewPager.getCurrentItem() < TOTAL_PAGINAS - 1) {
				int pos = mViewPager.getCurrentItem() + 1;
				mViewPager.setCurrentItem(pos);
			} else {
				finalizar();
			}
		}
	};

	/**
	 * Expects a Usuario under "usuario" in the application bag. The flag and the APRESENTACAO
	 * experience are written only while the flag is null, so a false flag also skips the record.
	 * atualizarExp gets a null listener, and navigation does not wait for it.
	 */
	private void finalizar() {
		Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
		if (usuario.getFgViuApresentacao() == null) {
			usuario.setFgViuApresentacao(true);
			// Registra a exp do usuario
			UsuarioTipoExp ete = new UsuarioTipoExp();
			ete.setIdUsuario(usuario.getId());
			ete.setTipoExpEnum(TipoExpEnum.APRESENTACAO);
			new UsuarioService(this).atualizarExp(ete, null);
		}

		startActivity(new Intent(this, PrincipalActivity.class));
		// Finishing keeps the introduction off the back stack.
		finish();
	}
}
