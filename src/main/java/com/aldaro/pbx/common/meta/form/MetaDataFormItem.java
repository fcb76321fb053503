/*
 * Holds the settings of one form item as a mutable JavaBean. Each field is private and reachable
 * only through its own getter and setter, and no method reads or changes any other field, so the
 * class keeps no rules linking one setting to another. A new instance comes from the implicit
 * no-argument constructor with Java defaults: null for every String and Integer, 0 for every int
 * and false for every boolean. Setters store what they receive without checks, so null, empty,
 * negative or conflicting values are kept exactly as given. Callers fill an instance through the
 * setters and read it back through the getters in any order.
 */
package com.aldaro.pbx.common.meta.form;

/**
 * Declares no constructor, so only the implicit public no-argument one exists. It does not
 * override equals, hashCode or toString, so two instances holding identical settings are still
 * unequal under equals and print as distinct objects.
 */
@SuppressWarnings("unused")
public class MetaDataFormItem {

    /*
     * -----------------------------------------------------------------------------------------------------------------------
     * Model fields
     */

    private String addTitleKey;
    /**
     * Like colSpan, height, maxlength, numCols, rowSpan and width, this is a primitive int. An
     * item that never had it set reads back as 0, and that cannot be told apart from an explicit
     * 0.
     */
    private int addMultiple;
    private String border;
    private String blurbContent;
    private String cellStyle;
    private int colSpan;
    private String colWidths;
    /**
     * Kept apart from defaultValueBoolean below. Setting one never changes the other, so a reader
     * must choose which of the two to consult.
     */
    private String defaultValue;
    private boolean defaultValueBoolean;
    private boolean defaultToFirstOption;
    private boolean deferred;
    private String descriptionKey;
    private boolean disable;
    /**
     * This flag, doNotAdd and doNotDelete are three independent booleans. Setting doNotAddDelete
     * does not set the other two, and no method here combines them, so how they interact is left
     * to callers.
     */
    private boolean doNotAddDelete;
    private boolean doNotAdd;
    private boolean doNotDelete;
    private boolean doNotEditInRow;
    private boolean doNotShow;
    private boolean doNotShowNumbers;
    /**
     * The add, edit and view row buttons each use the same four String settings: a base value, an
     * icon, a cell icon and a prompt. The three groups share no state, so one group can be filled
     * while the others stay null.
     */
    private String addButtonInRow;
    private String addButtonInRowIcon;
    private String addButtonInRowCellIcon;
    private String addButtonInRowPrompt;
    private String editButtonInRow;
    private String editButtonInRowIcon;
    private String editButtonInRowCellIcon;
    private String editButtonInRowPrompt;
    private String viewButtonInRow;
    private String viewButtonInRowIcon;
    private String viewButtonInRowCellIcon;
    private String viewButtonInRowPrompt;
    private boolean endRow;
    private boolean expanded;
    private String errorShowType;
    private boolean excludeAlreadySelectedFromValueMap;
    /**
     * Independent of value and defaultValue; no accessor copies between them.
     */
    private String finalValue;
    private boolean focusOnThisItem;
    private String formItemIconSrc;
    private String groupTitle;
    private String headerSpan;
    /**
     * An Integer rather than an int, as is pickListHeight, so null marks an unset value distinct
     * from 0. Unboxing a null result into an int throws NullPointerException.
     */
    private Integer headerHeight;
    private int height;
    private String hint;
    private String hintStyle;
    /**
     * Like selectionStyle, selectionAppearance, titleAlign, titleOrientation, titleVAlign, type
     * and vertAlign, this field is read through a getter ending in AsString but written through a
     * plain setter.
     */
    private String horizAlign;
    private String icon;
    private String includeFormMetaKeyValue;
    private String itemStyle;
    private String keyPressFilter;
    private String lookupDisplayField;
    private String lookupValueField;
    private int maxlength;
    private boolean multiple;
    private String name;
    private boolean readOnly;
    /**
     * This flag and refManualCache are separate booleans, both false by default. Nothing here
     * stops both from being true at once.
     */
    private boolean refNoCache;
    private boolean refManualCache;
    private boolean addEmptyOption;
    private int numCols;
    private String operatorId;
    private String parameters;
    private String parentFormName;
    private String parentItemName;
    private String prompt;
    private boolean redrawOnChange;
    private String refObject;
    private String removeTitleKey;
    private boolean replaceOtherChildren;
    private boolean required;
    private String requiredMessage;
    private int rowSpan;
    private String sectionName;
    private String selectionStyle;
    private String selectionAppearance;
    private boolean showDescription;
    private boolean showAllOptions;
    private boolean showEdges;
    /**
     * A separate String from showIfCondition; neither is derived from the other, and both start as
     * null.
     */
    private String showOnlyIf;
    private String showIfCondition;
    private boolean notShowTitle;
    private boolean startRow;
    private String tabTitleKey;
    private String titleAlign;
    private boolean titleAsLabel;
    private String titleKey;
    private String titleOrientation;
    private String titleStyle;
    private String titleSuffix;
    private String titleVAlign;
    private boolean wrapTitle;
    private String type;
    private String value;
    private String valueMap;
    private String vertAlign;
    private boolean vertical;
    private int width;
    private String wrapWith;
    /**
     * The is prefix is part of the field name, but its accessors isLangKey and setLangKey expose
     * the JavaBeans property langKey. Code that reflects on fields therefore sees isLangKey, while
     * bean introspection sees langKey. isSelectAllByDefault below works the same way, with the
     * property name selectAllByDefault.
     */
    private boolean isLangKey;
    private boolean isSelectAllByDefault;
    private Integer pickListHeight;
    private boolean excludeFromCriteria;
    private boolean toEndOfDay;

    /*
     * -----------------------------------------------------------------------------------------------------------------------
     * Model getters/setters
     */

    public String getAddTitleKey() {
        return addTitleKey;
    }

    public void setAddTitleKey(String addTitleKey) {
        this.addTitleKey = addTitleKey;
    }

    public int getAddMultiple() {
        return addMultiple;
    }

    public void setAddMultiple(int addMultiple) {
        this.addMultiple = addMultiple;
    }

    public String getBorder() {
        return border;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public String getCellStyle() {
        return cellStyle;
    }

    public void setCellStyle(String cellStyle) {
        this.cellStyle = cellStyle;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public String getColWidths() {
        return colWidths;
    }

    public void setColWidths(String colWidths) {
        this.colWidths = colWidths;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Stores the string as given. It is not parsed into defaultValueBoolean, which keeps its own
     * value.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isDefaultToFirstOption() {
        return defaultToFirstOption;
    }

    public void setDefaultToFirstOption(boolean defaultToFirstOption) {
        this.defaultToFirstOption = defaultToFirstOption;
    }

    public boolean isDeferred() {
        return deferred;
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isDoNotAddDelete() {
        return doNotAddDelete;
    }

    /**
     * Changes only this flag; doNotAdd and doNotDelete keep whatever values they already hold.
     */
    public void setDoNotAddDelete(boolean doNotAddDelete) {
        this.doNotAddDelete = doNotAddDelete;
    }

    public boolean isDoNotEditInRow() {
        return doNotEditInRow;
    }

    public void setDoNotEditInRow(boolean doNotEditInRow) {
        this.doNotEditInRow = doNotEditInRow;
    }

    public boolean isDoNotShow() {
        return doNotShow;
    }

    public void setDoNotShow(boolean doNotShow) {
        this.doNotShow = doNotShow;
    }

    public boolean isDoNotShowNumbers() {
        return doNotShowNumbers;
    }

    public void setDoNotShowNumbers(boolean doNotShowNumbers) {
        this.doNotShowNumbers = doNotShowNumbers;
    }

    public boolean isEndRow() {
        return endRow;
    }

    public void setEndRow(boolean endRow) {
        this.endRow = endRow;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getErrorShowType() {
        return errorShowType;
    }

    public void setErrorShowType(String errorShowType) {
        this.errorShowType = errorShowType;
    }

    public boolean isExcludeAlreadySelectedFromValueMap() {
        return excludeAlreadySelectedFromValueMap;
    }

    public void setExcludeAlreadySelectedFromValueMap(boolean excludeAlreadySelectedFromValueMap) {
        this.excludeAlreadySelectedFromValueMap = excludeAlreadySelectedFromValueMap;
    }

    public String getFinalValue() {
        return finalValue;
    }

    /**
     * Stored independently of value, so setting one leaves the other unchanged.
     */
    public void setFinalValue(String finalValue) {
        this.finalValue = finalValue;
    }

    public boolean isFocusOnThisItem() {
        return focusOnThisItem;
    }

    public void setFocusOnThisItem(boolean focusOnThisItem) {
        this.focusOnThisItem = focusOnThisItem;
    }

    public String getFormItemIconSrc() {
        return formItemIconSrc;
    }

    public void setFormItemIconSrc(String formItemIconSrc) {
        this.formItemIconSrc = formItemIconSrc;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getHeaderSpan() {
        return headerSpan;
    }

    public void setHeaderSpan(String headerSpan) {
        this.headerSpan = headerSpan;
    }

    /**
     * Returns null until a value has been set, not 0.
     */
    public Integer getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(Integer headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHintStyle() {
        return hintStyle;
    }

    public void setHintStyle(String hintStyle) {
        this.hintStyle = hintStyle;
    }

    /**
     * This getter ends in AsString while the setter is setHorizAlign. JavaBeans introspection
     * therefore treats horizAlignAsString as read-only and horizAlign as write-only. Renaming
     * either side changes which property name a bean-based reader or writer uses. The same split
     * holds for the other AsString getters below.
     */
    public String getHorizAlignAsString() {
        return horizAlign;
    }

    public void setHorizAlign(String horizAlign) {
        this.horizAlign = horizAlign;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIncludeFormMetaKeyValue() {
        return includeFormMetaKeyValue;
    }

    public void setIncludeFormMetaKeyValue(String includeFormMetaKeyValue) {
        this.includeFormMetaKeyValue = includeFormMetaKeyValue;
    }

    public String getItemStyle() {
        return itemStyle;
    }

    public void setItemStyle(String itemStyle) {
        this.itemStyle = itemStyle;
    }

    public String getKeyPressFilter() {
        return keyPressFilter;
    }

    public void setKeyPressFilter(String keyPressFilter) {
        this.keyPressFilter = keyPressFilter;
    }

    public String getLookupDisplayField() {
        return lookupDisplayField;
    }

    public void setLookupDisplayField(String lookupDisplayField) {
        this.lookupDisplayField = lookupDisplayField;
    }

    public String getLookupValueField() {
        return lookupValueField;
    }

    public void setLookupValueField(String lookupValueField) {
        this.lookupValueField = lookupValueField;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the name without checking for null, an empty string or duplicates. Nothing in this
     * class makes names unique across items.
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isRefNoCache() {
        return refNoCache;
    }

    public void setRefNoCache(boolean refNoCache) {
        this.refNoCache = refNoCache;
    }

    public boolean isAddEmptyOption() {
        return addEmptyOption;
    }

    public void setAddEmptyOption(boolean addEmptyOption) {
        this.addEmptyOption = addEmptyOption;
    }

    public int getNumCols() {
        return numCols;
    }

    public void setNumCols(int numCols) {
        this.numCols = numCols;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getParentFormName() {
        return parentFormName;
    }

    public void setParentFormName(String parentFormName) {
        this.parentFormName = parentFormName;
    }

    public String getParentItemName() {
        return parentItemName;
    }

    public void setParentItemName(String parentItemName) {
        this.parentItemName = parentItemName;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public boolean isRedrawOnChange() {
        return redrawOnChange;
    }

    public void setRedrawOnChange(boolean redrawOnChange) {
        this.redrawOnChange = redrawOnChange;
    }

    public String getRefObject() {
        return refObject;
    }

    public void setRefObject(String refObject) {
        this.refObject = refObject;
    }

    public String getRemoveTitleKey() {
        return removeTitleKey;
    }

    public void setRemoveTitleKey(String removeTitleKey) {
        this.removeTitleKey = removeTitleKey;
    }

    public boolean isReplaceOtherChildren() {
        return replaceOtherChildren;
    }

    public void setReplaceOtherChildren(boolean replaceOtherChildren) {
        this.replaceOtherChildren = replaceOtherChildren;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getRequiredMessage() {
        return requiredMessage;
    }

    public void setRequiredMessage(String requiredMessage) {
        this.requiredMessage = requiredMessage;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    /**
     * Same read and write name split as getHorizAlignAsString: the readable property is
     * selectionStyleAsString and the writable one is selectionStyle.
     */
    public String getSelectionStyleAsString() {
        return selectionStyle;
    }

    public void setSelectionStyle(String selectionStyle) {
        this.selectionStyle = selectionStyle;
    }

    /**
     * The readable property is selectionAppearanceAsString, while setSelectionAppearance writes
     * the property selectionAppearance.
     */
    public String getSelectionAppearanceAsString() {
        return selectionAppearance;
    }

    public void setSelectionAppearance(String selectionAppearance) {
        this.selectionAppearance = selectionAppearance;
    }

    public boolean isShowDescription() {
        return showDescription;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    public boolean isShowAllOptions() {
        return showAllOptions;
    }

    public void setShowAllOptions(boolean showAllOptions) {
        this.showAllOptions = showAllOptions;
    }

    public boolean isShowEdges() {
        return showEdges;
    }

    public void setShowEdges(boolean showEdges) {
        this.showEdges = showEdges;
    }

    public String getShowOnlyIf() {
        return showOnlyIf;
    }

    public void setShowOnlyIf(String showOnlyIf) {
        this.showOnlyIf = showOnlyIf;
    }

    public String getShowIfCondition() {
        return showIfCondition;
    }

    public void setShowIfCondition(String showIfCondition) {
        this.showIfCondition = showIfCondition;
    }

    public boolean isNotShowTitle() {
        return notShowTitle;
    }

    public void setNotShowTitle(boolean notShowTitle) {
        this.notShowTitle = notShowTitle;
    }

    public boolean isStartRow() {
        return startRow;
    }

    public void setStartRow(boolean startRow) {
        this.startRow = startRow;
    }

    public String getTabTitleKey() {
        return tabTitleKey;
    }

    public void setTabTitleKey(String tabTitleKey) {
        this.tabTitleKey = tabTitleKey;
    }

    /**
     * The readable property is titleAlignAsString, while setTitleAlign writes the property
     * titleAlign.
     */
    public String getTitleAlignAsString() {
        return titleAlign;
    }

    public void setTitleAlign(String titleAlign) {
        this.titleAlign = titleAlign;
    }

    public boolean isTitleAsLabel() {
        return titleAsLabel;
    }

    public void setTitleAsLabel(boolean titleAsLabel) {
        this.titleAsLabel = titleAsLabel;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    /**
     * The readable property is titleOrientationAsString, while setTitleOrientation writes the
     * property titleOrientation.
     */
    public String getTitleOrientationAsString() {
        return titleOrientation;
    }

    public void setTitleOrientation(String titleOrientation) {
        this.titleOrientation = titleOrientation;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    public String getTitleSuffix() {
        return titleSuffix;
    }

    public void setTitleSuffix(String titleSuffix) {
        this.titleSuffix = titleSuffix;
    }

    /**
     * The readable property is titleVAlignAsString, while setTitleVAlign writes the property
     * titleVAlign.
     */
    public String getTitleVAlignAsString() {
        return titleVAlign;
    }

    public void setTitleVAlign(String titleVAlign) {
        this.titleVAlign = titleVAlign;
    }

    /**
     * The readable property is typeAsString, while setType writes the property type. The value
     * comes back as the raw stored string, or null if it was never set.
     */
    public String getTypeAsString() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Stores the value without touching defaultValue or finalValue.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getValueMap() {
        return valueMap;
    }

    public void setValueMap(String valueMap) {
        this.valueMap = valueMap;
    }

    /**
     * The readable property is vertAlignAsString, while setVertAlign writes the property
     * vertAlign.
     */
    public String getVertAlignAsString() {
        return vertAlign;
    }

    public void setVertAlign(String vertAlign) {
        this.vertAlign = vertAlign;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Accepts any int, including 0 and negatives, with no check against height, colSpan or
     * numCols.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public String getWrapWith() {
        return wrapWith;
    }

    public void setWrapWith(String wrapWith) {
        this.wrapWith = wrapWith;
    }

    /**
     * A boolean getter starting with is, so introspection reads it as the property langKey, which
     * matches setLangKey.
     */
    public boolean isLangKey() {
        return isLangKey;
    }

    public void setLangKey(boolean isLangKey) {
        this.isLangKey = isLangKey;
    }

    /**
     * Read by introspection as the property selectAllByDefault, which pairs with
     * setSelectAllByDefault. The field keeps the is prefix.
     */
    public boolean isSelectAllByDefault() {
        return isSelectAllByDefault;
    }

    public void setSelectAllByDefault(boolean isSelectAllByDefault) {
        this.isSelectAllByDefault = isSelectAllByDefault;
    }

    /**
     * Returns null until set. A caller that unboxes the result into an int throws
     * NullPointerException.
     */
    public Integer getPickListHeight() {
        return pickListHeight;
    }

    public void setPickListHeight(Integer pickListHeight) {
        this.pickListHeight = pickListHeight;
    }

    public boolean isExcludeFromCriteria() {
        return excludeFromCriteria;
    }

    public void setExcludeFromCriteria(boolean excludeFromCriteria) {
        this.excludeFromCriteria = excludeFromCriteria;
    }

    public boolean isToEndOfDay() {
        return toEndOfDay;
    }

    public void setToEndOfDay(boolean toEndOfDay) {
        this.toEndOfDay = toEndOfDay;
    }

    public String getEditButtonInRow() {
        return editButtonInRow;
    }

    public void setEditButtonInRow(String editButtonInRow) {
        this.editButtonInRow = editButtonInRow;
    }

    public boolean isDoNotAdd() {
        return doNotAdd;
    }

    /**
     * Changes only doNotAdd; doNotAddDelete is left as it was.
     */
    public void setDoNotAdd(boolean doNotAdd) {
        this.doNotAdd = doNotAdd;
    }

    public boolean isDoNotDelete() {
        return doNotDelete;
    }

    /**
     * Changes only doNotDelete; doNotAddDelete is left as it was.
     */
    public void setDoNotDelete(boolean doNotDelete) {
        this.doNotDelete = doNotDelete;
    }

    public String getEditButtonInRowIcon() {
        return editButtonInRowIcon;
    }

    public void setEditButtonInRowIcon(String editButtonInRowIcon) {
        this.editButtonInRowIcon = editButtonInRowIcon;
    }

    public String getEditButtonInRowCellIcon() {
        return editButtonInRowCellIcon;
    }

    public void setEditButtonInRowCellIcon(String editButtonInRowCellIcon) {
        this.editButtonInRowCellIcon = editButtonInRowCellIcon;
    }

    public String getEditButtonInRowPrompt() {
        return editButtonInRowPrompt;
    }

    public void setEditButtonInRowPrompt(String editButtonInRowPrompt) {
        this.editButtonInRowPrompt = editButtonInRowPrompt;
    }

    public String getAddButtonInRow() {
        return addButtonInRow;
    }

    public void setAddButtonInRow(String addButtonInRow) {
        this.addButtonInRow = addButtonInRow;
    }

    public String getAddButtonInRowIcon() {
        return addButtonInRowIcon;
    }

    public void setAddButtonInRowIcon(String addButtonInRowIcon) {
        this.addButtonInRowIcon = addButtonInRowIcon;
    }

    public String getAddButtonInRowCellIcon() {
        return addButtonInRowCellIcon;
    }

    public void setAddButtonInRowCellIcon(String addButtonInRowCellIcon) {
        this.addButtonInRowCellIcon = addButtonInRowCellIcon;
    }

    public String getAddButtonInRowPrompt() {
        return addButtonInRowPrompt;
    }

    public void setAddButtonInRowPrompt(String addButtonInRowPrompt) {
        this.addButtonInRowPrompt = addButtonInRowPrompt;
    }

    public String getViewButtonInRow() {
        return viewButtonInRow;
    }

    public void setViewButtonInRow(String viewButtonInRow) {
        this.viewButtonInRow = viewButtonInRow;
    }

    public String getViewButtonInRowIcon() {
        return viewButtonInRowIcon;
    }

    public void setViewButtonInRowIcon(String viewButtonInRowIcon) {
        this.viewButtonInRowIcon = viewButtonInRowIcon;
    }

    public String getViewButtonInRowCellIcon() {
        return viewButtonInRowCellIcon;
    }

    public void setViewButtonInRowCellIcon(String viewButtonInRowCellIcon) {
        this.viewButtonInRowCellIcon = viewButtonInRowCellIcon;
    }

    public String getViewButtonInRowPrompt() {
        return viewButtonInRowPrompt;
    }

    public void setViewButtonInRowPrompt(String viewButtonInRowPrompt) {
        this.viewButtonInRowPrompt = viewButtonInRowPrompt;
    }

    public String getBlurbContent() {
        return blurbContent;
    }

    public void setBlurbContent(String blurbContent) {
        this.blurbContent = blurbContent;
    }

    /**
     * Returns 0 until set. The setter puts no limit on the range, so a negative value is stored
     * and returned unchanged.
     */
    public int getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(int maxlength) {
        this.maxlength = maxlength;
    }

    public boolean isRefManualCache() {
        return refManualCache;
    }

    public void setRefManualCache(boolean refManualCache) {
        this.refManualCache = refManualCache;
    }

    public boolean isWrapTitle() {
        return wrapTitle;
    }

    public void setWrapTitle(boolean wrapTitle) {
        this.wrapTitle = wrapTitle;
    }

    /**
     * Returns false until set, whatever defaultValue holds, because the two fields are stored
     * separately.
     */
    public boolean isDefaultValueBoolean() {
        return defaultValueBoolean;
    }

    public void setDefaultValueBoolean(boolean defaultValueBoolean) {
        this.defaultValueBoolean = defaultValueBoolean;
    }
}
