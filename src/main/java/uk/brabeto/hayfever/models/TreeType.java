/*
 * Names the pollen categories Overall, Trees, Grass and Weeds, plus Titel.
 */
package uk.brabeto.hayfever.models;

public enum TreeType {
			Overall,
			Trees,
			Grass,
			Weeds,
			Titel
}
