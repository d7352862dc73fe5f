/*
 * Passes messages from MultimediaEncoder to the owning MovieEncoder's errorListener and returns
 * its answer.
 */
package com.obnevex.vizmato.encoder;

import com.obnevex.multimedia.codec.OutputFilter;

class WriterListener implements OutputFilter {
	final MovieEncoder owner;

	WriterListener( MovieEncoder owner ){
		this.owner = owner;
	}

	@Override
	public boolean accept(String msg) {
		return owner.errorListener.onErrorMessage(msg);
	}
}
