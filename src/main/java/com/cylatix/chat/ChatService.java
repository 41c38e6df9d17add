/*
 * Wraps the chat REST endpoints for the Android client. Each method builds a relative path from
 * its arguments, picks GET or POST and a response class, and passes them with the caller's
 * listener to the inherited execute. The methods that create open and private group chats also set
 * the base class's progress fields and install a preProcess hook that can write the photo into the
 * chat as Base64. imagemChat is different: it loads an image URL straight into a Fresco view.
 */
package com.cylatix.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.RestServicePreProcessListener;
import com.cylatix.service.ServiceMethodEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.ImagemUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatService extends RestService {
	
	public ChatService(Context context) {
		super(context, "chat");
	}

	/**
	 * Ids are concatenated into the path as they are, so a null id becomes the text null. The
	 * catch only prints the stack trace, so the caller never sees an exception thrown by execute.
	 */
	public void novoChatGrupo(String idGrupo, RestServiceListener callback) {
		try {
			execute(callback, "novoChatGrupo/" + idGrupo, null, ServiceMethodEnum.GET, String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void novoChatPrivado(String idUsuario1, String idUsuario2, RestServiceListener callback) {
		try {
			execute(callback, "novoChatPrivado/" + idUsuario1 + "/" + idUsuario2, null, ServiceMethodEnum.GET, String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the progress flag and message on the inherited fields before execute. The hook captures
	 * bitmapFoto and chat and leaves dados untouched when the bitmap is null. There is no
	 * try/catch here, unlike the GET methods, so exceptions from execute reach the caller.
	 */
	public void novoChatGalera(final Bitmap bitmapFoto, final Chat chat, RestServiceListener callback) {
		mostrarProgress = true;
		mensagemProgress = context.getText(R.string.criando_chat).toString();
		preProcess = new RestServicePreProcessListener() {
			@Override
			public void process() {
				if (bitmapFoto != null) {
					String base64 = ImagemUtil.converteImagemBase64(bitmapFoto);
					chat.setDados(base64);
				}
			}
		};
		execute(callback, "novoChatGalera", chat, ServiceMethodEnum.POST, String.class);
	}

	/**
	 * Same steps as novoChatGalera; only the endpoint path differs.
	 */
	public void novoChatGrupoPrivado(final Bitmap bitmapFoto, final Chat chat, RestServiceListener callback) {
		mostrarProgress = true;
		mensagemProgress = context.getText(R.string.criando_chat).toString();
		preProcess = new RestServicePreProcessListener() {
			@Override
			public void process() {
				if (bitmapFoto != null) {
					String base64 = ImagemUtil.converteImagemBase64(bitmapFoto);
					chat.setDados(base64);
				}
			}
		};
		execute(callback, "novoChatGrupoPrivado", chat, ServiceMethodEnum.POST, String.class);
	}

	/**
	 * The response is parsed as a single Chat, while the list endpoints ask for arrays.
	 */
	public void carregarChat(String idChat, String idUsuario, RestServiceListener callback) {
		try {
			execute(callback, "carregarChat/" + idChat + "/" + idUsuario, null, ServiceMethodEnum.GET, Chat.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void listarMensagensIniciais(String idUsuario, String idChat, RestServiceListener callback) {
        try {
            execute(callback, "listarMensagensIniciais/" + idUsuario + "/" + idChat, null, ServiceMethodEnum.GET,
                    Mensagem[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The date goes into the path through the pattern yyyyMMddHHmmssSSSZ: four-digit year, month,
     * day, 24-hour hour, minutes, seconds, milliseconds and a numeric zone offset such as -0300,
     * with no separators. A null data throws before execute is reached and is swallowed by the
     * catch, so no request is made.
     */
    public void listarMensagensAnteriores(String idUsuario, String idChat, Date data, RestServiceListener callback) {
        try {
            execute(callback, "listarMensagensAnteriores/" + idUsuario + "/" + idChat + "/"
                    + new SimpleDateFormat("yyyyMMddHHmmssSSSZ").format(data.getTime()), null, ServiceMethodEnum.GET,
                    Mensagem[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same timestamp encoding as listarMensagensAnteriores; only the endpoint differs.
     */
    public void listarMensagensPosteriores(String idUsuario, String idChat, Date data, RestServiceListener callback) {
        try {
            execute(callback, "listarMensagensPosteriores/" + idUsuario + "/" + idChat + "/"
                    + new SimpleDateFormat("yyyyMMddHHmmssSSSZ").format(data.getTime()), null, ServiceMethodEnum.GET,
                    Mensagem[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Has no try/catch, so exceptions from execute propagate, and the response is typed as a
	 * single Mensagem.
	 */
	public void salvarMensagem(Mensagem mensagem, RestServiceListener callback) {
		execute(callback, "salvarMensagem", mensagem, ServiceMethodEnum.POST, Mensagem.class);
	}

	public void listarUltimosChats(String idUsuario, RestServiceListener callback) {
		try {
			execute(callback, "listarUltimosChats/" + idUsuario, null, ServiceMethodEnum.GET, Chat[].class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void listarTodosChats(String idUsuario, RestServiceListener callback) {
        try {
            execute(callback, "listarTodosChats/" + idUsuario, null, ServiceMethodEnum.GET, Chat[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coordinates are appended in Double's string form. For example, -23.5 and -46.6 give
     * listarChatsProximos/-23.5/-46.6, and a null coordinate gives the text null.
     */
    public void listarChatsProximos(Double latitude, Double longitude, RestServiceListener callback) {
		try {
			execute(callback, "listarChatsProximos/" + latitude + "/" + longitude, null, ServiceMethodEnum.GET,
					Chat[].class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void listarTodosChatsProximos(Double latitude, Double longitude, RestServiceListener callback) {
        try {
            execute(callback, "listarTodosChatsProximos/" + latitude + "/" + longitude, null, ServiceMethodEnum.GET,
                    Chat[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Builds the absolute URL from getUrlBase plus imagemChat/idChat/idUsuario and lets the Fresco
	 * view load it, without any listener.
	 */
	public void imagemChat(SimpleDraweeView networkImageView, String idChat, String idUsuario) {
		Uri uri = Uri.parse(super.getUrlBase() + "imagemChat/" + idChat + "/" + idUsuario);
		networkImageView.setImageURI(uri);
	}

	public void sairChat(String idChat, String idUsuario, RestServiceListener callback) {
        try {
            // Calls the execute overload that takes no response class.
            execute(callback, "sairChat/" + idChat + "/" + idUsuario, null, ServiceMethodEnum.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void adicionarPessoasGrupoPrivado(Chat chat, RestServiceListener callback) {
		execute(callback, "adicionarPessoasGrupoPrivado", chat, ServiceMethodEnum.POST, String.class);
	}

	public void listarParticipantes(String idChat, RestServiceListener callback) {
		try {
			// Participants come back as a Usuario array.
			execute(callback, "listarParticipantes/" + idChat, null, ServiceMethodEnum.GET, Usuario[].class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
