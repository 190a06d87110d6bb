package com.obvizo.v2.data;

import com.obvizo.v2.models.GBItem;

import java.util.List;

public interface IDataManager {

	/** Told on the main thread how a request ended. */
	interface ItemsListener {
		void itemsRetrieved(ItemsContainer container);

		void itemsNotRetrieved();
	}

	/** One page of items; nextPage is null on the last page. */
	class ItemsContainer {
		public List<GBItem> items;
		public String nextPage;
		/**
		 * This is the flag the request was made with, not a value read from the answer.
		 */
		public boolean isRTLM;
	}
}
