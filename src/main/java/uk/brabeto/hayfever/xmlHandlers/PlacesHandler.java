/*
 * Parses a pollen feed with SAX into one PlacesData tree. startElement creates a place, bulletin
 * or crop object and resets the text buffer. characters gathers text, and endElement copies it
 * into the current object or adds a finished child to its parent. A parent element must open
 * before its children, because each child joins whichever place or bulletin is current.
 */
package uk.brabeto.hayfever.xmlHandlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.models.BulletinInfo;
import uk.brabeto.hayfever.models.Place;
import uk.brabeto.hayfever.models.PlacesData;
import uk.brabeto.hayfever.models.Tree;

public class PlacesHandler extends DefaultHandler implements Constants {

	/**
	 * Created up front, so getPlaces returns an empty result if nothing matched.
	 */
	private PlacesData currentPlacesData = new PlacesData();
	private Place currentPlace;
	private BulletinInfo currentBulletinInfo;
	private Tree currentTree;
	/**
	 * Reset at every start tag, so at an end tag it holds the text gathered since the most recent
	 * opening element.
	 */
	private StringBuilder builder;

	/**
	 * True between a crop's start and end tags, so an image element there goes to the tree, not
	 * the bulletin.
	 */
	private Boolean doingTree = false;

	public PlacesData getPlaces() {
		return this.currentPlacesData;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several chunks, so each chunk is appended.
		builder.append(ch, start, length);
	};

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("location")) {
			if (this.currentPlacesData == null)
				this.currentPlacesData = new PlacesData();
			// Each location starts a fresh place, which is added to the result only when the
			// location closes.
			this.currentPlace = new Place();
		} else if (localName.equalsIgnoreCase("bulletininfo"))
			this.currentBulletinInfo = new BulletinInfo();
		else if (localName.equalsIgnoreCase("crop")) {
			this.currentTree = new Tree();
			this.doingTree = true;
		}
		builder = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Names are matched on localName without regard to case, and only the first matching
		// branch runs. Value text that is not a whole number makes parseInt throw
		// NumberFormatException, which stops the parse.
		if (localName.equalsIgnoreCase("source"))
			currentPlacesData.source = builder.toString();
		else if (localName.equalsIgnoreCase("publicationdate"))
			currentPlacesData.publicationDate = builder.toString();
		else if (localName.equalsIgnoreCase("continentname"))
			currentPlacesData.continent = builder.toString();
		else if (localName.equalsIgnoreCase("countryname"))
			currentPlacesData.country = builder.toString();
		else if (localName.equalsIgnoreCase("report"))
			currentPlacesData.homefooter = builder.toString();
		else if (localName.equalsIgnoreCase("locationname"))
			currentPlace.name = builder.toString();
		else if (localName.equalsIgnoreCase("location"))
			currentPlacesData.places.add(currentPlace);
		else if (localName.equalsIgnoreCase("bulletininfo"))
			currentPlace.bulletinInfos.add(this.currentBulletinInfo);
		else if (localName.equalsIgnoreCase("crop")) {
			// Adds the finished crop to the bulletin opened most recently.
			currentBulletinInfo.trees.add(currentTree);
			// later images belong to the bulletin again
			this.doingTree = false;
		}
		else if (localName.equalsIgnoreCase("locationname"))
			currentPlace.name = builder.toString();
		else if (localName.equalsIgnoreCase("datetime"))
			currentBulletinInfo.date = builder.toString();
		else if (localName.equalsIgnoreCase("weekday"))
			currentBulletinInfo.weekDay = builder.toString();
		else if (localName.equalsIgnoreCase("image") && !this.doingTree)
			currentBulletinInfo.imgName = builder.toString();
		else if (localName.equalsIgnoreCase("name"))
			currentTree.name = builder.toString();
		else if (localName.equalsIgnoreCase("key"))
			currentTree.key = builder.toString();
		else if (localName.equalsIgnoreCase("value"))
			currentTree.value = Integer.parseInt(builder.toString());
		else if (localName.equalsIgnoreCase("intensity"))
			currentTree.intensity = builder.toString();
		else if (localName.equalsIgnoreCase("image") && this.doingTree)
			currentTree.imgName = builder.toString();
	}
}
