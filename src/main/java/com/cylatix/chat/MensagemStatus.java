/*
 * Message delivery states; the adapter shows one tick for ENVIADA and two for ENTREGUE.
 */
package com.cylatix.chat;

public enum MensagemStatus {

	ENVIADA, ENTREGUE;

}
