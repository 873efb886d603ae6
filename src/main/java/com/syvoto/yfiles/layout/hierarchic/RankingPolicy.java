/*
 * Lists three ranking choices, each with a fixed integer code. fromOrdinal maps a code back to its
 * constant.
 */
package com.syvoto.yfiles.layout.hierarchic;

public enum RankingPolicy {
	/**
	 * Value indicating that no reranking is performed.
	 */
	NO_RERANKING(0), 
	
	/**
	 * Value indicating a downwards shift.
	 */
	DOWN_SHIFT(1), 
	
	/**
	 * Value indicating a tight tree ranking.
	 */
	TIGHT_TREE(2);

    private final int code;

    private RankingPolicy(int code) {
		this.code = code;
	}

	public int value(){
		return code;
	}

	/**
	 * Searches by stored code, not by enum position, and throws IllegalArgumentException when no
	 * constant matches or the search is aborted.
	 */
	public static final RankingPolicy fromOrdinal(int index){
		RankingPolicy[] values = RankingPolicy.values();
		int length = values.length;
		for (int i = 0; i < length;i++) {
			RankingPolicy value = values[i];
			try{
				if(index == value.code)return value;
			}catch(IllegalArgumentException e){
				throw e;
			}
			if(HierarchicLayoutCore.abortRequested)break;
		}
		throw new IllegalArgumentException("Enum has no value "+index);
	}
}
