/*
 * Shares one genre list across screens. initialGeneList changes that same list object in place, so
 * code holding GENELIST sees the new genres.
 */
package com.dorbedor.music.constants;

import com.dorbedor.music.entity.Gene;

import java.util.ArrayList;

/**
 * The genre list every screen shares. It is fetched while empty and replaced only by a non-empty
 * result.
 */
public class GenreConstants {

	public static ArrayList<Gene> GENELIST = new ArrayList<Gene>();

	/**
	 * Fills GENELIST from a get_all_genre reply; an empty or unparsable reply keeps the list.
	 */
	public static void initialGeneList(String json) {
		ArrayList<Gene> geneList = Gene.getGeneListFromJson(json);
		if (geneList != null && geneList.size() > 0) {
			GENELIST.clear();
			GENELIST.addAll(geneList);
		}
	}
}
