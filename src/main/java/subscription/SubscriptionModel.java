/*
 * Holds what one IED subscribes. loadPublications takes a SubscriptionInput's publications and,
 * from an earlier Private, marks the publications it names as subscribed and restores their
 * element-to-DA mappings. getInputsFor builds each LN's inputs once and caches them, so the
 * TargetDA objects that restore maps are the ones the caller gets back. apply then rewrites the
 * Private from the subscribed publications and their mapped elements.
 */
package main.java.subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.java.application.SCLParser;
import main.java.dataModel.AnyLN;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.IED;
import main.java.dataModel.LDevice;
import main.java.dataModel.Private;
import main.java.dataModel.dataTypeTemplates.DO;
import main.java.dataModel.dataTypeTemplates.DOType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The GOOSE subscriptions of one IED: which publications it takes and which published elements go
 * to which of its DAs. apply() writes them as a JPESubscriptions Private.
 */
public class SubscriptionModel {

	/**
	 * Value of the type attribute that apply gives a newly made Private.
	 */
	public static final String PRIVATE_TYPE = "JPESubscriptions";

	/**
	 * Replaced by the input's own list on every loadPublications.
	 */
	private List<GoosePublication> publications = new ArrayList<>();
	/** The publications that a previous Private subscribed. */
	private final List<GoosePublication> loaded = new ArrayList<>();
	/** The inputs of each LN, made once so that mappings survive a change of choice. */
	private final Map<AnyLN, List<ExtRefInput>> inputs = new HashMap<>();
	/**
	 * Set only by commit; nothing in this class reads it except isAccepted.
	 */
	private boolean accepted = false;

	/**
	 * Takes the publications of the input; with a previous Private, its subscriptions and mappings
	 * come back.
	 */
	public void loadPublications(SubscriptionInput input, Private priv) {
		// Mappings left from an earlier input are cleared first, while the cached inputs are kept,
		// so a target keeps no element of a publication that is no longer listed.
		for (List<ExtRefInput> lnInputs : inputs.values()) {
			for (ExtRefInput in : lnInputs) {
				for (int i = 0; i < in.getDaCount(); i++) {
					in.getDa(i).removeMapping();
				}
			}
		}
		publications = input.getPublications();
		loaded.clear();
		// The Private's parent is taken to be the IED whose LNs hold the targets.
		if (priv != null && priv.getElement() != null) {
			for (Element subscription : SubscriptionInput.children(priv.getElement(), "Subscription")) {
				restore(subscription, (IED) priv.getParent());
			}
		}
	}

	/**
	 * A publication matches when its IED name, LDevice inst, control block name and data set name
	 * equal the saved attributes. Each match is marked subscribed and remembered in loaded, and
	 * each saved element's Target is mapped again onto the published field with the same stringify
	 * text.
	 */
	private void restore(Element subscription, IED ied) {
		for (GoosePublication pub : publications) {
			if (pub.getParentIed().getName().equals(subscription.getAttribute("iedName"))
					&& pub.getGseCommunication().getLdInst().equals(subscription.getAttribute("ldInst"))
					&& pub.getGseCommunication().getCbName().equals(subscription.getAttribute("cbName"))
					&& pub.getDataSet().getName().equals(subscription.getAttribute("datSet"))) {
				pub.setSubscribed(true);
				loaded.add(pub);
				for (Element dseElement : SubscriptionInput.children(subscription, "DataSetElem")) {
					DataSetElem saved = new DataSetElem();
					saved.read(dseElement, null);
					for (int i = 0; i < pub.getDataSetSize(); i++) {
						// A saved element is recognized only while its stringify text is unchanged
						// in the new input.
						if (DataSetElem.stringify(pub.getDataField(i)).equals(DataSetElem.stringify(saved))) {
							for (Element target : SubscriptionInput.children(dseElement, "Target")) {
								TargetDA tda = findTarget(ied, target);
								if (tda != null) {
									// setMapping replaces whatever the target held before, so when
									// two saved Targets resolve to the same DA, the later one
									// stays.
									tda.setMapping(pub.getDataField(i));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Finds the LN by LDevice inst, prefix, lnClass and inst, and then, in its cached inputs, the
	 * first DA whose name matches under the matching DO name; null when any step fails.
	 */
	private TargetDA findTarget(IED ied, Element target) {
		for (DataModelObject object : ied.getChildrenDeeper()) {
			if (object instanceof AnyLN && object.getParent() instanceof LDevice) {
				AnyLN ln = (AnyLN) object;
				LDevice lDevice = (LDevice) object.getParent();
				if (lDevice.getInst().equals(target.getAttribute("ldInst")) && ln.getPrefix().equals(target.getAttribute("prefix"))
						&& ln.getLnClass().equals(target.getAttribute("lnClass")) && ln.getInst().equals(target.getAttribute("lnInst"))) {
					for (ExtRefInput in : getInputsFor(new LNodeChoice(lDevice, ln))) {
						// The doName test sits in the loop condition, so an input with another DO
						// name is left at once.
						for (int i = 0; in.getDoName().equals(target.getAttribute("doName")) && i < in.getDaCount(); i++) {
							if (in.getDa(i).getDa().getName().equals(target.getAttribute("daName"))) {
								return in.getDa(i);
							}
						}
					}
				}
			}
		}
		return null;
	}

	public List<GoosePublication> getPublications() {
		return publications;
	}

	/**
	 * One input per DO of the LN's type, with its DOType; the same objects on every call.
	 */
	public List<ExtRefInput> getInputsFor(LNodeChoice choice) {
		// A null choice gives a new empty list that is not cached.
		List<ExtRefInput> list = new ArrayList<>();
		if (choice != null) {
			// The cache is keyed by the AnyLN object, so every LNodeChoice for the same LN object
			// shares one list.
			list = inputs.get(choice.getLogicalNode());
			if (list == null) {
				list = new ArrayList<>();
				AnyLN ln = choice.getLogicalNode();
				// The LN's type object is resolved on first use.
				if (ln.getDttObject() == null) {
					ln.setDttObject();
				}
				for (DataModelObject definition : SCLParser.getTypeChildren(ln.getDttObject())) {
					DO dataObject = (DO) definition;
					// Every child of the LN's type is taken to be a DO, and its DOType is looked
					// up by the DO's type attribute.
					list.add(new ExtRefInput(choice, dataObject.getName(), (DOType) SCLParser.findTemplate("DOType", dataObject.getType())));
				}
				inputs.put(ln, list);
			}
		}
		return list;
	}

	/**
	 * True when something is subscribed, or a subscription that was loaded is removed.
	 */
	public boolean hasSubscriptionsToChange() {
		// E.g. nothing subscribed and nothing loaded gives false; an earlier subscription that is
		// now removed gives true, since its Private entry must go.
		for (GoosePublication pub : publications) {
			if (pub.isSubscribed().getValue() || (loaded.contains(pub) && pub.wasRemoved())) {
				return true;
			}
		}
		return false;
	}

	public void commit() {
		accepted = true;
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Writes the subscriptions into the IED's DOM: into the given Private, or into a new one under
	 * the IED.
	 */
	public void apply(IED ied, Private priv) {
		// New elements take the IED's document and namespace, so they sit in the same SCL
		// namespace.
		Document document = ied.getElement().getOwnerDocument();
		String namespace = ied.getElement().getNamespaceURI();
		Element privElement;
		// An existing Private is emptied and rewritten whole, which drops removed subscriptions.
		if (priv != null && priv.getElement() != null) {
			privElement = priv.getElement();
			while (privElement.getFirstChild() != null) {
				privElement.removeChild(privElement.getFirstChild());
			}
		} else {
			privElement = document.createElementNS(namespace, "Private");
			privElement.setAttribute("type", PRIVATE_TYPE);
			// A new Private goes after the IED's leading children named Text or Private; when only
			// such children exist, before is null and it is appended at the end.
			Node before = ied.getElement().getFirstChild();
			while (before != null && ("Text".equals(SCLParser.getName(before)) || "Private".equals(SCLParser.getName(before)))) {
				before = before.getNextSibling();
			}
			ied.getElement().insertBefore(privElement, before);
		}
		for (GoosePublication pub : publications) {
			// Only subscribed publications are written.
			if (pub.isSubscribed().getValue()) {
				Element subscription = document.createElementNS(namespace, "Subscription");
				subscription.setAttribute("iedName", pub.getParentIed().getName());
				subscription.setAttribute("ldInst", pub.getGseCommunication().getLdInst());
				subscription.setAttribute("cbName", pub.getGseCommunication().getCbName());
				subscription.setAttribute("datSet", pub.getDataSet().getName());
				subscription.setAttribute("msgId", pub.getMsgId());
				// Each address value becomes an attribute of the Subscription element.
				pub.getGseCommunication().getAddressValues().forEach(subscription::setAttribute);
				privElement.appendChild(subscription);
				for (int i = 0; i < pub.getDataSetSize(); i++) {
					DataSetElem dse = pub.getDataField(i);
					// Elements without a mapping are left out.
					if (dse.isMapped()) {
						Element dseElement = new DataSetElem(dse).appendElement(subscription);
						for (TargetDA tda : dse.getMapping()) {
							// Each Target carries the attributes that findTarget compares when the
							// Private is loaded again.
							LNodeChoice ln = tda.getInput().getLogicalNode();
							Element target = document.createElementNS(namespace, "Target");
							target.setAttribute("ldInst", ln.getLDevice().getInst());
							target.setAttribute("prefix", ln.getLogicalNode().getPrefix());
							target.setAttribute("lnClass", ln.getLogicalNode().getLnClass());
							target.setAttribute("lnInst", ln.getLogicalNode().getInst());
							target.setAttribute("doName", tda.getInput().getDoName());
							target.setAttribute("daName", tda.getDa().getName());
							dseElement.appendChild(target);
						}
					}
				}
			}
		}
	}
}
