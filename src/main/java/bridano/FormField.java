/*
 * Turns one data-form field element, read from a CharBuffer, into a single on-screen widget and
 * later writes the user's answer back out as field XML. The constructor resolves a numeric type
 * code, taken from the caller or from the type attribute via parseType, then gathers value and
 * option children and builds a ToggleItem, ListField, Choice, TextField, LabelField or, through
 * buildFormattedText, an ItemListView, which it stores in element. The layout and drawing
 * overrides forward to that element, picking its concrete class by testing its flags in a fixed
 * order. toString and getValue read the element's current state, and a hidden field reports the
 * value captured at construction instead.
 */
package bridano;

/**
 * Wrapps an XForm field into a UI element.
 *
 */
final class FormField extends Item {

        /**
         * Numeric type code from 1 to 10 as produced by parseType; toString and getValue test it
         * for 3 to decide whether to report fixedValue.
         */
        private int fieldType;
        private boolean required;
        /**
         * Value of the var attribute; an empty name makes toString and getValue return empty
         * strings.
         */
        private String varName;
        /**
         * Widget built by the constructor; every delegating method tests its flags to decide which
         * class to cast it to.
         */
        private Item element;
        /**
         * Set only for type 3, to the first value element's text, and reported as the field's
         * value whatever the widget holds.
         */
        private String fixedValue;
        /**
         * Read only by buildFormattedText, where a positive value is passed to the link view's
         * setDimensions calls.
         */
        private int flags;
        
        /**
         * @param fieldType  optional parameter. 0 if you want to extact this value from the xml attribute
         */
        public FormField(ScreenHost context, CharBuffer var, int fieldType, int flags) {
                super(context);
                // Assigned before any widget is built, because the type-2 branch calls
                // buildFormattedText, which reads this field.
                this.flags = flags;
                // values collects the text of each value child and options collects a NamedValue
                // for each option child, both in document order.
                ItemList values = new ItemList();
                ItemList options = new ItemList();
                Item item = null;
                NamedValue opt = null;
                String defaultValue;

                // A positive fieldType argument wins; zero or a negative value falls back to the
                // type attribute, so an unknown or empty attribute yields 10.
                this.fieldType = (fieldType > 0) ? fieldType : parseType(var.getAttribute("type"));
                this.varName = var.getAttribute("var");
                // Any non-empty text from the required child marks the field required; the child's
                // content is not otherwise inspected.
                this.required = var.getChild("required").toString().length() > 0;
                String label = var.getAttribute("label");
                // The desc text becomes the widget hint for the list, choice and text types, but
                // only when it is non-empty.
                String description = var.getChild("desc").getText();

                // read all value/option elements
                CharBuffer ibuf = new CharBuffer();
                // Called before the nextChild loop, which fills ibuf with one child per call until
                // it returns false.
                var.reset();
                while (var.nextChild(ibuf)) {
                        // Each option becomes a NamedValue of its label attribute and the text of
                        // its value child; children with other names, such as desc, are skipped
                        // here.
                        if (ibuf.getName().equals("option")) {
                                options.addElement(
                                        new NamedValue(ibuf.getAttribute("label"), ibuf.getChild("value").getText()));
                        } else if (ibuf.getName().equals("value")) {
                                values.addElement(ibuf.getText());
                        }
                }
                // Only the first value element serves as the default, and a field with no value
                // elements gets an empty default; the list branch still uses the full values list
                // to mark selections.
                defaultValue = values.size() > 0 ? (String) values.elementAt(0) : "";

                // create the element for the field type
                if (this.fieldType == 1) { //boolean
                        // Only the exact strings true or 1 check the toggle; an empty default or
                        // any other text leaves it unchecked.
                        item = new ToggleItem(
                                context,
                                label,
                                defaultValue.equals("true") || defaultValue.equals("1"));
                } else if (this.fieldType == 2) { //fixed
                        item = buildFormattedText(context, var, defaultValue);
                } else if (this.fieldType == 3) { //hidden
                        // The hidden value is kept aside and the widget is an empty label, so
                        // nothing editable is shown for this field.
                        this.fixedValue = defaultValue;
                        item = new LabelField(context, "");
                } else if (this.fieldType == 6
                        || this.fieldType == 4) {//list-multi & jid-multi
                        item = new ListField(context, label);
                        // Options are visited last to first and each is added at position 0; if
                        // that position inserts at the front, document order comes out unchanged,
                        // e.g. for A,B,C it adds C, then B before it, then A before both.
                        for (int i = options.size() - 1; i >= 0; i--) {
                                opt = (NamedValue) options.elementAt(i);
                                String name = opt.getValue();
                                boolean selected = false;
                                // An option starts selected when any value element equals its
                                // value string; the inner loop stops at the first match.
                                for (int j1 = values.size() - 1; j1 >= 0; j1--) {
                                        if (name.equals((String) values.elementAt(j1))) {
                                                selected = true;
                                                break;
                                        }
                                }
                                ((ListField) item).addOption(0,
                                                      name,
                                                      opt.getLabel(),
                                                      selected);
                        }
                        ((ListField) item).refresh();
                        // Only type 4 gets the extra action entry after the options are refreshed;
                        // type 6 lists only the options given.
                        if (this.fieldType == 4) {
                                ((ListField) item).addAction(">...",
                                                     Messages.get(95) + " JID ...",
                                                     ResourceStrings.get(27));
                        }
                        if (description.length() > 0) {
                                ((ListField) item).setHint(description);
                        }
                } else if (this.fieldType == 7)//list-single
                {
                        item = new Choice(context, label);
                        // Same last-to-first insertion at position 0 as the list branch;
                        // afterwards select is called with the first value's text, or an empty
                        // string when there was none.
                        for (int i = options.size() - 1; i >= 0; i--) {
                                opt = (NamedValue) options.elementAt(i);
                                ((Choice) item).addOption(0,
                                                  opt.getValue(),
                                                  opt.getLabel());
                        }
                        ((Choice) item).select(defaultValue);
                        if (description.length() > 0) {
                                ((Choice) item).setHint(description);
                        }
                } else if (this.fieldType == 8) //text-multi
                {
                        // Multi-line text passes a fifth argument that the single-line branches
                        // leave out.
                        item = new TextField(context,
                                             label,
                                             defaultValue,
                                             0,
                                             3);
                        if (description.length() > 0) {
                                ((TextField) item).setHint(description);
                        }
                } else if (this.fieldType == 9) //text-private
                {
                        // Type 9 passes its own constant as the fourth argument, unlike the other
                        // text branches.
                        item = new TextField(context,
                                             label,
                                             defaultValue,
                                             65536);
                        if (description.length() > 0) {
                                ((TextField) item).setHint(description);
                        }
                } else if (this.fieldType == 5
                        || this.fieldType == 10) //text-single & jid-single
                {
                        // The last argument is 4 when varName is exactly username or email and 0
                        // for every other name, for both text-single and jid-single.
                        item = new TextField(context,
                                             label,
                                             defaultValue,
                                             (this.varName.equals("username")
                        || this.varName.equals("email"))
                                             ? 4 : 0);
                        if (description.length() > 0) {
                                ((TextField) item).setHint(description);
                        }
                } else {
                        // A caller-supplied type above 10 matches no branch, so the constructor
                        // returns here and element is never assigned.
                        return;
                }

                // Each recognised type reaches this line, and the widget is stored only here.
                element = item;
        }

	/**
	 * Serialises the field as a field element named by var, with one value child per answer read
	 * from the widget's current state. Flags are tested in the order 25, 26, 23, 5, and only the
	 * first match contributes; a type-3 field then adds its fixedValue. For a checked toggle named
	 * x the result is <field var='x'><value>1</value></field>, and an empty var gives an empty
	 * string.
	 */
	@Override
        public final String toString() {
                String result = "";
                if (varName.length() > 0) {
                        result += "<field var='" + ColorUtil.escapeXml(this.varName) + "'>";
                        String value = null;
                        if (element.isFlagSet(25)) {
                                value = ((TextField) element).getString();
                                result += "<value>" + ColorUtil.escapeXml(value) +
                                        "</value>";
                        } else if (element.isFlagSet(26)) {
                                KeyedTable data =
                                        ((ListField) element).getSelection();
                                // Every key whose table entry is Boolean true produces its own
                                // value child, in the order getKeys returns them; unselected keys
                                // are left out.
                                ItemList keys = data.getKeys();
                                for (int i = 0; i < keys.size(); i++) {
                                        String key = (String) keys.elementAt(i);
                                        if (((Boolean) data.get(key)).booleanValue()) {
                                                result += "<value>" + ColorUtil.escapeXml(key) +
                                                        "</value>";
                                        }
                                }
                        } else if (element.isFlagSet(23)) {
                                value = ((Choice) element).getSelectedValue();
                                result += "<value>" + ColorUtil.escapeXml(value) +
                                        "</value>";
                        } else if (element.isFlagSet(5)) {
                                // The toggle is written as 1 or 0, whatever default text it was
                                // built from.
                                value = ((ToggleItem) element).isChecked() ? "1" : "0";
                                result += "<value>" + ColorUtil.escapeXml(value) +
                                        "</value>";
                        }

                        // Tested after the widget branches, so whatever those added, a hidden
                        // field also appends its stored value.
                        if (this.fieldType == 3) {
                                value = this.fixedValue;
                                result += "<value>" + ColorUtil.escapeXml(value) +
                                        "</value>";
                        }

                        result += "</field>";
                }
                return result;
        }

        /**
         * Maps the type attribute's text to the numeric code used throughout; any string not
         * listed, including an empty one and text-single itself, falls through to 10. For example
         * list-single gives 7 and an unrecognised name gives 10.
         */
        private static int parseType(String typeStr) {
                return (typeStr.equals("boolean")) ? 1 :
                        (typeStr.equals("fixed")) ? 2 :
                                (typeStr.equals("hidden")) ? 3 :
                                        (typeStr.equals("jid-multi")) ? 4 :
                                                (typeStr.equals("jid-single")) ? 5 :
                                                        (typeStr.equals("list-multi")) ? 6 :
                                                                (typeStr.equals("list-single")) ? 7 :
                                                                        (typeStr.equals("text-multi")) ? 8 :
                                                                                (typeStr.equals("text-private")) ? 9 :
                                                                                        10;
        }

	/**
	 * Draws by forwarding to element, cast by its first matching flag in the order 25, 26, 23, 3,
	 * 5, 32; an element matching none draws nothing. The other layout overrides below test the
	 * same six flags in the same order.
	 */
	@Override
        public final void paint(GraphicsWrapper g, boolean isOdd) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).paint(g, isOdd);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).paint(g, isOdd);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).paint(g, isOdd);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).paint(g, isOdd);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).paint(g, isOdd);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).paint(g, isOdd);
                }
        }

	/**
	 * Returns 0 when the element matches none of the six flags.
	 */
	@Override
        public final int getLength() {
                if (element.isFlagSet(25)) {
                        return ((TextField) element).getLength();
                } else if (element.isFlagSet(26)) {
                        return ((ListField) element).getLength();
                } else if (element.isFlagSet(23)) {
                        return ((Choice) element).getLength();
                } else if (element.isFlagSet(3)) {
                        return ((LabelField) element).getLength();
                } else if (element.isFlagSet(5)) {
                        return ((ToggleItem) element).getLength();
                } else if (element.isFlagSet(32)) {
                        return ((ItemListView) element).getLength();
                }
                return 0;
        }

	@Override
        public final void setRange(int visibleY, int maxHeight) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).setRange(visibleY, maxHeight);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).setRange(visibleY, maxHeight);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).setRange(visibleY, maxHeight);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).setRange(visibleY, maxHeight);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).setRange(visibleY, maxHeight);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).setRange(visibleY, maxHeight);
                }
        }

	/**
	 * Always reports flag 27 as set on the wrapper itself; every other flag is answered by the
	 * superclass for this wrapper, not by the wrapped element.
	 */
	@Override
        public final boolean isFlagSet(int f) {
                if ((27 == f)) {
                        return true;
                }
                return super.isFlagSet(f);
        }

	/**
	 * Only the wrapped element is attached; this override does not call the superclass.
	 */
	@Override
        public final void attachTo(ScreenHost context) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).attachTo(context);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).attachTo(context);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).attachTo(context);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).attachTo(context);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).attachTo(context);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).attachTo(context);
                }
        }

	/**
	 * Answers from the element rather than from the context given to the superclass constructor,
	 * and returns null when no flag matches.
	 */
	@Override
        public final ScreenHost getContext() {
                if (element.isFlagSet(25)) {
                        return ((TextField) element).getContext();
                } else if (element.isFlagSet(26)) {
                        return ((ListField) element).getContext();
                } else if (element.isFlagSet(23)) {
                        return ((Choice) element).getContext();
                } else if (element.isFlagSet(3)) {
                        return ((LabelField) element).getContext();
                } else if (element.isFlagSet(5)) {
                        return ((ToggleItem) element).getContext();
                } else if (element.isFlagSet(32)) {
                        return ((ItemListView) element).getContext();
                }
                return null;
        }

	/**
	 * Sizes only the wrapped element; nothing happens when none of the flags matches.
	 */
	@Override
        public final void setDimensions(int wdt, int hgt) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).setDimensions(wdt, hgt);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).setDimensions(wdt, hgt);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).setDimensions(wdt, hgt);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).setDimensions(wdt, hgt);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).setDimensions(wdt, hgt);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).setDimensions(wdt, hgt);
                }
        }

	/**
	 * The flag argument is passed through unchanged, and 0 comes back for an element matching no
	 * flag.
	 */
	@Override
        public final int getMeasure(int flag) {
                if (element.isFlagSet(25)) {
                        return ((TextField) element).getMeasure(flag);
                } else if (element.isFlagSet(26)) {
                        return ((ListField) element).getMeasure(flag);
                } else if (element.isFlagSet(23)) {
                        return ((Choice) element).getMeasure(flag);
                } else if (element.isFlagSet(3)) {
                        return ((LabelField) element).getMeasure(flag);
                } else if (element.isFlagSet(5)) {
                        return ((ToggleItem) element).getMeasure(flag);
                } else if (element.isFlagSet(32)) {
                        return ((ItemListView) element).getMeasure(flag);
                }
                return 0;
        }

	/**
	 * Mode changes reach the wrapped element only, never the wrapper's superclass state.
	 */
	@Override
        public final void setMode(int mode) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).setMode(mode);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).setMode(mode);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).setMode(mode);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).setMode(mode);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).setMode(mode);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).setMode(mode);
                }
        }

	/**
	 * The mask and value pair is forwarded as given to the first matching element class.
	 */
	@Override
        public final void setStyle(int mask, int value) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).setStyle(mask, value);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).setStyle(mask, value);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).setStyle(mask, value);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).setStyle(mask, value);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).setStyle(mask, value);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).setStyle(mask, value);
                }
        }

	/**
	 * Padding is applied to the wrapped element; an element matching no flag keeps its padding.
	 */
	@Override
        public final void setPadding(int mode, int pix) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).setPadding(mode, pix);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).setPadding(mode, pix);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).setPadding(mode, pix);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).setPadding(mode, pix);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).setPadding(mode, pix);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).setPadding(mode, pix);
                }
        }

	/**
	 * Spacing goes to the wrapped element only, with the same flag order as the methods above.
	 */
	@Override
        public final void setSpacing(int mode, int pix) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).setSpacing(mode, pix);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).setSpacing(mode, pix);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).setSpacing(mode, pix);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).setSpacing(mode, pix);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).setSpacing(mode, pix);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).setSpacing(mode, pix);
                }
        }

	/**
	 * Indentation is forwarded to the wrapped element; the wrapper itself stores nothing.
	 */
	@Override
        public final void setIndent(int pix) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).setIndent(pix);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).setIndent(pix);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).setIndent(pix);
                } else if (element.isFlagSet(3)) {
                        ((LabelField) element).setIndent(pix);
                } else if (element.isFlagSet(5)) {
                        ((ToggleItem) element).setIndent(pix);
                } else if (element.isFlagSet(32)) {
                        ((ItemListView) element).setIndent(pix);
                }
        }

        /**
         * Exposes the widget itself, which is null when the constructor returned early for an
         * unmatched type.
         */
        public final Item getElement() {
                return element;
        }

        /**
         * Builds the widget for a "fixed" field. Font, colours and alignment start from the
         * context's defaults, and a custom child in the bridano:appearance namespace can
         * override them.
         */
        private Item buildFormattedText(ScreenHost context, CharBuffer var, String txt) {
                int align;
                int size;
                int style;
                int foreground;
                int background;
                boolean parse;

                // The context font supplies the starting size and style, and later the face for
                // the new font.
                TextFont defaultFnt = context.getFont();

                size = defaultFnt.getSize();
                style = defaultFnt.getStyle();

                foreground = context.getForegroundColor();
                background = context.getBackgroundColor();

                // defaults
                align = 1;
                parse = false;

                // parse attributes
                CharBuffer appear = var.getChild("custom");
                // Overrides apply only when the custom child's xmlns is exactly
                // bridano:appearance; otherwise the text keeps the context's font and colours,
                // alignment 1 and no link parsing.
                if (appear.getAttribute("xmlns").equals("bridano:appearance")) {
                        // alignment
                        align = (appear.getAttribute("align").equals("left")) ? 0 : align;
                        // Each align test replaces the value only on an exact match, so an absent
                        // or unknown align keeps 1, left gives 0 and right gives 2.
                        align = (appear.getAttribute("align").equals("center")) ? 1 : align;
                        align = (appear.getAttribute("align").equals("right")) ? 2 : align;

                        // size
                        size = (appear.getAttribute("font_size").equals("small")) ? 8 : size;
                        // Same pattern for size: small gives 8, medium 0 and large 16, and
                        // anything else keeps the default font's size.
                        size = (appear.getAttribute("font_size").equals("medium")) ? 0 : size;
                        size = (appear.getAttribute("font_size").equals("large")) ? 16 : size;

                        // style
                        style = (appear.getAttribute("font_style").equals("plain")) ? 0 : style;
                        // Style likewise: plain gives 0, bold 1 and italic 2, and anything else
                        // keeps the default font's style.
                        style = (appear.getAttribute("font_style").equals("bold")) ? 1 : style;
                        style = (appear.getAttribute("font_style").equals("italic")) ? 2 : style;

                        // colors
                        if (appear.getAttribute("color").length() > 0) {
                                // A non-empty color attribute is parsed into both foreground and
                                // background, so the two end up equal.
                                foreground = ColorUtil.parseColor(appear.getAttribute("color"));
                                background = ColorUtil.parseColor(appear.getAttribute("color"));
                        }

                        // collapse_text is parsed but its value is not used
                        if (appear.getAttribute("collapse_text").length() > 0) {
                                ColorUtil.parseColor(appear.getAttribute("collapse_text"));
                        }
                        // Link parsing is on unless custom_parse is exactly no, so leaving the
                        // attribute out enables it.
                        if (!appear.getAttribute("custom_parse").equals("no")) {
                                parse = true;
                        }
                }

                ItemList items = new ItemList();
                ItemList labels = new ItemList();
                // One font built from the resolved face, style and size is shared by every run.
                TextFont fnt = TextFont.createFont(defaultFnt.getFace(), style, size);
                if (parse) {
                        int i;

                        // split the text into runs; link runs are kept whole and their labels collected
                        ItemList formatted = TextLayout.parseLinks(new TextRun(txt, fnt, foreground, background));
                        for (i = 0; i < formatted.size(); i++) {
                                TextRun t = (TextRun) formatted.elementAt(i);
                                // A run with a non-zero kind is kept whole, and its trimmed text,
                                // minus one trailing period or comma, is recorded as a link label;
                                // for example a run ' see this, ' yields 'see this'.
                                if (t.kind != 0) {
                                        String label = t.text.trim();
                                        if (label.endsWith(".") || label.endsWith(",")) {
                                                label = label.substring(0, label.length() - 1);
                                        }
                                        labels.addElement(label);
                                        items.addElement(t);
                                } else {
                                        // Runs of kind 0 are broken up by splitRun, and each piece
                                        // is added in order.
                                        ItemList textRuns = TextLayout.splitRun(t);
                                        for (int j = 0; j < textRuns.size(); j++) {
                                                items.addElement(textRuns.elementAt(j));
                                        }
                                }
                        }
                } else {
                        // Without parsing, the whole text is one run and no link labels are
                        // collected.
                        items.addElement(new TextRun(txt, fnt, foreground, background));
                }

                TextLayout textLayout = new TextLayout(items);

                ItemListView itemView = new ItemListView(context, textLayout, true);
                itemView.setAlignment(align);
                itemView.setInnerPadding(5);
                // Link labels are set only when at least one link run was found, and the three
                // setDimensions calls happen only when, in addition, flags is positive.
                if (labels.size() > 0) {
                        itemView.setLinks(labels);
                        if (this.flags > 0) {
                                itemView.setDimensions(1, this.flags);
                                itemView.setDimensions(4, this.flags);
                                itemView.setDimensions(5, this.flags);
                        }
                }

                return itemView;
        }

        /**
         * Get the required status of this field
         */
        public final boolean isRequired() {
                return required;
        }

        public final String getVarName() {
                return varName;
        }

        /**
         * Returns a single string for the field: the text, the chosen value, 1 or 0 for a toggle,
         * or for a list only the first selected key in getKeys order, whereas toString emits every
         * selected key. An empty var returns an empty string, and an element matching none of the
         * tested flags yields an empty string.
         */
        public final String getValue() {
                if (varName.length() == 0) {
                        return "";
                }

                String value = "";
                String result = "";

                if (element.isFlagSet(25)) {
                        value = ((TextField) element).getString();
                        result = value;
                } else if (element.isFlagSet(26)) {
                        KeyedTable data = ((ListField) element).getSelection();
                        ItemList keys = data.getKeys();
                        for (int i = 0; i < keys.size(); i++) {
                                String key = (String) keys.elementAt(i);
                                if (((Boolean) data.get(key)).booleanValue()) {
                                        result = key;
                                        break;
                                }
                        }
                } else if (element.isFlagSet(23)) {
                        value = ((Choice) element).getSelectedValue();
                        result = value;
                } else if (element.isFlagSet(5)) {
                        value = ((ToggleItem) element).isChecked() ? "1" : "0";
                        result = value;

                }

                // Checked last, so the stored hidden value replaces whatever the widget branches
                // produced.
                if (fieldType == 3) {
                        result = this.fixedValue;
                }

                return result;
        }

        /**
         * Shows the error as the widget's hint, replacing any description hint, and sets the hint
         * colour to the constant below; only elements matching flag 25, 26 or 23 are marked, and
         * any other element is left unchanged.
         */
        public final void markInvalid(String error) {
                if (element.isFlagSet(25)) {
                        ((TextField) element).setHint(error);
                        ((TextField) element).setHintColor(16711680);
                } else if (element.isFlagSet(26)) {
                        ((ListField) element).setHint(error);
                        ((ListField) element).setHintColor(16711680);
                } else if (element.isFlagSet(23)) {
                        ((Choice) element).setHint(error);
                        ((Choice) element).setHintColor(16711680);
                }

        }
}
