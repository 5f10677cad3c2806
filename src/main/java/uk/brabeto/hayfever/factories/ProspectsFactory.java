/*
 * Builds a display list of prospect lists for one place, read from ProspectsDatabase and regrouped
 * by the tree type of each list's first entry. Each group is preceded by a one-entry title list,
 * and the groups appear in a fixed order: a blank title with lists of any other type, then Trees,
 * Grass and Weeds.
 */
package uk.brabeto.hayfever.factories;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import uk.brabeto.hayfever.database.ProspectsDatabase;
import uk.brabeto.hayfever.models.Prospect;
import uk.brabeto.hayfever.models.TreeType;

public class ProspectsFactory {

	// Top-level privates
	private ProspectsFactory() {

	}

	/**
	 * 
	 * @param placeName
	 * @param context
	 *            , The Context
	 * @return the prospects lists of the place, grouped by tree type, each group headed by a title entry
	 */
	public static List<List<Prospect>> getProspectsByPlaceNameSortedByTreeType(String placeName, Context context) {
		List<List<Prospect>> allProspectsLists = ProspectsDatabase.getProspectsByPlaceName(context, placeName);
		List<List<Prospect>> treeProspectsLists = new ArrayList<List<Prospect>>();
		List<List<Prospect>> sortedProspectsLists = new ArrayList<List<Prospect>>();
		List<List<Prospect>> grassProspectsLists = new ArrayList<List<Prospect>>();
		List<List<Prospect>> weedProspectsLists = new ArrayList<List<Prospect>>();

		// The blank title always comes first, so the result is never empty: with no data it holds
		// just the four title lists.
		sortedProspectsLists.add(createEmptyProspectsList(""));

		if (allProspectsLists != null && allProspectsLists.size() != 0) {

			for (List<Prospect> prospectList : allProspectsLists) {
				// Empty lists are skipped because they have no first entry to read a type from.
				if (prospectList.size() != 0) {
					TreeType type = prospectList.get(0).treeType;
					if (type == TreeType.Trees) {
						treeProspectsLists.add(prospectList);
					} else if (type == TreeType.Weeds) {
						weedProspectsLists.add(prospectList);
					} else if (type == TreeType.Grass) {
						grassProspectsLists.add(prospectList);
					} else {
						// Lists of any other type stay under the blank title, ahead of the Trees
						// heading.
						sortedProspectsLists.add(prospectList);
					}
				}
			}
		}

		sortedProspectsLists.add(createEmptyProspectsList("Trees"));
		sortedProspectsLists.addAll(treeProspectsLists);
		sortedProspectsLists.add(createEmptyProspectsList("Grass"));
		sortedProspectsLists.addAll(grassProspectsLists);
		sortedProspectsLists.add(createEmptyProspectsList("Weeds"));
		sortedProspectsLists.addAll(weedProspectsLists);

		return sortedProspectsLists;
	}

	/**
	 * Builds a one-entry list whose prospect carries only a name and the Titel type, marking a
	 * group heading.
	 */
	private static List<Prospect> createEmptyProspectsList(String name) {
		List<Prospect> prospects = new ArrayList<Prospect>();
		Prospect emptyProspect = new Prospect();
		emptyProspect.treeType = TreeType.Titel;
		emptyProspect.name = name;
		prospects.add(emptyProspect);

		return prospects;
	}

}
