/*
 * Models a question payload as nested data beans and turns one into a LibQuestionData. The chain
 * runs from this root bean through DataBeanX and DataBean to ContentObjectBean, whose
 * AccessoriesBean entries each carry their own KnowledgeBean list. toLibQuestionData first runs
 * isValidate against the id in the supplied LibTaskBaseData and returns null if that check fails.
 * Otherwise it builds LibSubQuestionData entries: as many as getAccessoriesSize reports for the
 * COMPLEX type, or exactly one for any other type. Each entry gets an option count, standard
 * answers split into single characters, and a joined knowledge-point string. The beans hold plain
 * fields behind getters and setters, and each boolean setXxx flag is stored apart from the value
 * it sits beside.
 */
package com.iflytek.eclass.databody;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the payload. Both static methods reach the question body through getData().getData(), so
 * that two-step path is the only route from here to content, answers and accessories.
 */
public class HWLibraryQuestionBean {

    /**
     * Numeric status value carried with the payload. Neither isValidate nor toLibQuestionData
     * looks at it, so a non-zero code alone does not stop a conversion.
     */
    private int code;
    /**
     * Outer data wrapper, which may be null after parsing. isValidate tests it before anything
     * reads through it.
     */
    private DataBeanX data;

    /**
     * 检测题目数据是否合法
     */
    public static boolean isValidate(HWLibraryQuestionBean q, String rightId) {
        // Starts false and is only overwritten at the innermost step, so the method returns false
        // on the first missing or empty link it meets.
        boolean r = false;
        // Each nested if guards the next getter chain. Without this order, a null at any level
        // would throw NullPointerException instead of yielding false.
        if (q != null)
            if (q.getData() != null)
                if (q.getData().getData() != null) {
                    // The content is read once here. Later links are re-read through the full
                    // getter chain, because each level has already been shown to be non-null.
                    String content = q.getData().getData().getContent();
                    // TextUtils.isEmpty is true for both null and "", so a question whose content
                    // is missing or empty is rejected before its accessories are looked at.
                    if (!TextUtils.isEmpty(content))
                        if (q.getData().getData().getContentObject() != null) {
                            // This is the accessory list itself, not the separate accessoriesSize
                            // count. Validation looks only at the list.
                            List<DataBeanX.DataBean.ContentObjectBean.AccessoriesBean> accessoriesBeanList = q.getData().getData().getContentObject().getAccessories();
                            // Only when the list passes ListUtils.isEmpty does the id comparison
                            // run, and toLibQuestionData later relies on this for its index 0
                            // read.
                            if (!ListUtils.isEmpty(accessoriesBeanList)) {
                                // The payload id is a String that may be null. Because equals is
                                // called on rightId, a null questionId simply yields false.
                                String questionId = q.getData().getData().getId();
                                // rightId must be non-null, or this line throws once every earlier
                                // check has passed. The match is an exact, case-sensitive
                                // String.equals, so rightId "q1" against id "q1" gives true, while
                                // "q1" against "Q1" gives false.
                                r = (rightId.equals(questionId));
                            }
                        }
                }
        // False for any broken link, empty content, accessory list rejected by ListUtils, or id
        // mismatch. True only when all of these pass.
        return r;
    }

    /**
     * 把题目数据转为 LibQuestionData
     */
    public static LibQuestionData toLibQuestionData(HWLibraryQuestionBean question, LibTaskBaseData id) {

        // Stays null and is returned unchanged whenever validation fails, so callers must
        // null-check the result.
        LibQuestionData lib = null;

        // id must be non-null because id.id is read here. Passing validation also guarantees that
        // getData().getData() and getContentObject() are non-null for every getter chain used
        // below.
        if (isValidate(question, id.id)) {
            lib = new LibQuestionData();
            // Type and index come from the task data, not the payload. The id copied next equals
            // the payload id, since validation compared the two.
            lib.setType(id.type);
            lib.setmIndex(id.mIndex);
            lib.setId(id.id);
            lib.setContent(question.getData().getData().getContent());
            // Concatenating with "" turns a null analysis into the four-character text "null"
            // rather than a null reference.
            lib.setAnalysis("" + question.getData().getData().getAnalysis());
            // Uses the stored accessoriesSize int, which is set independently of the accessories
            // list. For example, a list of 3 with accessoriesSize 2 yields only 2 sub-questions.
            int subQuestionSize = question.getData().getData().getContentObject().getAccessoriesSize();
            // Every non-COMPLEX type is forced to a single sub-question. A payload with 4
            // accessories but a different type still produces one LibSubQuestionData, built from
            // accessory 0.
            if (id.type != CardBaseQuestionData.COMPLEX)
                subQuestionSize = 1;
            // Filled in accessory order, so list position equals subData's mIndex. For COMPLEX
            // with accessoriesSize 0 or below, the loop never runs, and lib is returned with an
            // empty list.
            List<LibSubQuestionData> subQuestionDataList = new ArrayList<LibSubQuestionData>();
            // subIndex is used to index both the accessory list and the answer list. Both must
            // therefore hold at least subQuestionSize entries, or get throws
            // IndexOutOfBoundsException.
            for (int subIndex = 0; subIndex < subQuestionSize; subIndex++) {
                LibSubQuestionData subData = new LibSubQuestionData();
                // The same list is fetched on every pass, so hoisting it out of the loop would not
                // change the result.
                List<DataBeanX.DataBean.ContentObjectBean.AccessoriesBean> accessoriesBeanList = question.getData().getData().getContentObject().getAccessories();
                // Zero-based position of this sub-question inside its parent. It matches its slot
                // in subQuestionDataList.
                subData.setmIndex(subIndex);
                // The option count comes from the accessory's optionsSize int. It does not come
                // from the options list or the optionCount string. An accessory with optionsSize 4
                // reports 4 regardless of what the other two hold.
                subData.setOptionCount(accessoriesBeanList.get(subIndex).getOptionsSize());
                // Gives each sub-question a back reference to the LibQuestionData that will own
                // the list, linking the two objects both ways.
                subData.setMyParent(lib);
                // For SUBJECTIVE questions this block is skipped entirely, so setStandardAnswers
                // is never called on their sub-questions.
                if (id.type != CardBaseQuestionData.SUBJECTIVE) {
                    // When the answer list is rejected by ListUtils.isEmpty, setStandardAnswers is
                    // not called for this sub-question at all. This differs from the empty-text
                    // case below, where an empty list is set.
                    if (!ListUtils.isEmpty(question.getData().getData().getAnswerListObject())) {
                        ArrayList<String> standardAnswers = new ArrayList<>();
                        // Entry subIndex is read with no bounds check, so the answer list must have at
                        // least as many entries as there are sub-questions. For any type other
                        // than 5, only entry 0 is read.
                        String answerText = question.getData().getData().getAnswerListObject().get(subIndex);
                        // A null or "" entry leaves standardAnswers empty, and that empty list is
                        // still stored on the sub-question.
                        if (!TextUtils.isEmpty(answerText)) {
                            // Splits the answer into one-char strings. Answer "ACD" becomes ["A",
                            // "C", "D"], and "B" becomes ["B"], so a multi-choice answer is stored
                            // as one entry per character.
                            for (int i = 0, n = answerText.length(); i < n; i++)
                                standardAnswers.add(answerText.substring(i, i + 1));
                        }
                        // Set inside the non-empty-answer-list branch only. Sub-questions of other
                        // paths keep whatever LibSubQuestionData holds by default.
                        subData.setStandardAnswers(standardAnswers);
                    }
                }
                // Reset for every sub-question. It stays "" when the accessory has no knowledge
                // list or every name in it is empty.
                String knowledgePoint = "";
                // Reads the accessory-level KnowledgeBean list. The question-level DataBean
                // knowledge list of KnowledgeBeanXX is not consulted here.
                if (!ListUtils.isEmpty(accessoriesBeanList.get(subIndex).getKnowledge())) {
                    for (DataBeanX.DataBean.ContentObjectBean.AccessoriesBean.KnowledgeBean ibean : accessoriesBeanList.get(subIndex).getKnowledge()) {
                        // Entries with an empty knowledge name are skipped. For each remaining
                        // entry, its knowledge name is appended after a full-width semicolon.
                        if (!TextUtils.isEmpty(ibean.getKnowledgeName()))
                            knowledgePoint = knowledgePoint + "；" + ibean.getKnowledgeName();
                    }
                    // Removes the single leading separator. Names "Fractions", "" and "Ratios"
                    // build "；Fractions；Ratios", which becomes "Fractions；Ratios". When every name
                    // was empty, the string is still "" and is left alone.
                    if (knowledgePoint.length() > 0)
                        knowledgePoint = knowledgePoint.substring(1);
                }
                // Always set, possibly to "", so a sub-question never carries a null knowledge
                // point from this method.
                subData.setmKnowledgePoint(knowledgePoint);
                // Appended even when no answers or knowledge were found, so the list length always
                // equals subQuestionSize.
                subQuestionDataList.add(subData);
            }
            // Attached after the loop, so each subData's parent link already points at this same
            // lib.
            lib.setSubQuestionDataList(subQuestionDataList);
        }
        // Null when validation failed. Otherwise the fully built question, whose sub-question list
        // may be empty for COMPLEX with a non-positive accessoriesSize.
        return lib;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * May return null. isValidate checks this first, before any deeper getter is called.
     */
    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Middle wrapper between the root bean and the question body. Its only content is the inner
     * DataBean, reached through getData.
     */
    public static class DataBeanX {

        /**
         * The question body. isValidate treats a null here as invalid.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Question body. Conversion reads only id, content, analysis, contentObject and
         * answerListObject; the other fields are carried as parsed strings, lists and untyped
         * objects.
         */
        public static class DataBean {

            /**
             * Compared with the caller's rightId by exact String.equals in isValidate. Only a
             * byte-for-byte match lets conversion proceed.
             */
            private String id;
            private String title;
            /**
             * Held as a String and never parsed here. The sub-question count comes from
             * ContentObjectBean's accessoriesSize int instead.
             */
            private String accessoryCount;
            /**
             * Copied into LibQuestionData through "" + value, so a null here becomes the text
             * "null" there.
             */
            private String analysis;
            private String analysisImg;
            /**
             * Single answer string. Conversion ignores it and builds standard answers from
             * answerListObject, one entry per sub-question.
             */
            private String answer;
            private String blankCount;
            private String category;
            /**
             * Must be non-empty by TextUtils.isEmpty, or isValidate returns false and no
             * LibQuestionData is built.
             */
            private String content;
            private String contentImg;
            /**
             * Holds the accessories. A null here fails validation even when content and id are
             * fine.
             */
            private ContentObjectBean contentObject;
            /**
             * Kept as untyped Object, as are year and creator. Code that reads them must cast or
             * inspect the runtime type itself.
             */
            private Object volumn;
            private String difficulty;
            private String modifyTime;
            private String quality;
            private String section;
            private String number;
            private Object year;
            private Object creator;
            /**
             * Answer strings indexed like the accessories. Entry i feeds sub-question i, split
             * into one entry per character.
             */
            private List<String> answerListObject;
            private List<?> catalog;
            private List<String> grade;
            /**
             * Question-level knowledge entries of type KnowledgeBeanXX. The knowledge-point text
             * is built from each accessory's own KnowledgeBean list, not from this one.
             */
            private List<KnowledgeBeanXX> knowledge;
            private List<String> phase;
            private List<String> subject;
            private List<String> tag;

            /**
             * Read by isValidate as the value to match against rightId. It may be null, which
             * yields a failed match rather than an exception.
             */
            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAccessoryCount() {
                return accessoryCount;
            }

            public void setAccessoryCount(String accessoryCount) {
                this.accessoryCount = accessoryCount;
            }

            /**
             * Read once per conversion. The value is not checked for null before being
             * concatenated.
             */
            public String getAnalysis() {
                return analysis;
            }

            public void setAnalysis(String analysis) {
                this.analysis = analysis;
            }

            public String getAnalysisImg() {
                return analysisImg;
            }

            public void setAnalysisImg(String analysisImg) {
                this.analysisImg = analysisImg;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public String getBlankCount() {
                return blankCount;
            }

            public void setBlankCount(String blankCount) {
                this.blankCount = blankCount;
            }

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getContentImg() {
                return contentImg;
            }

            public void setContentImg(String contentImg) {
                this.contentImg = contentImg;
            }

            public ContentObjectBean getContentObject() {
                return contentObject;
            }

            public void setContentObject(ContentObjectBean contentObject) {
                this.contentObject = contentObject;
            }

            public Object getVolumn() {
                return volumn;
            }

            public void setVolumn(Object volumn) {
                this.volumn = volumn;
            }

            public String getDifficulty() {
                return difficulty;
            }

            public void setDifficulty(String difficulty) {
                this.difficulty = difficulty;
            }

            public String getModifyTime() {
                return modifyTime;
            }

            public void setModifyTime(String modifyTime) {
                this.modifyTime = modifyTime;
            }

            public String getQuality() {
                return quality;
            }

            public void setQuality(String quality) {
                this.quality = quality;
            }

            public String getSection() {
                return section;
            }

            public void setSection(String section) {
                this.section = section;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public Object getYear() {
                return year;
            }

            public void setYear(Object year) {
                this.year = year;
            }

            public Object getCreator() {
                return creator;
            }

            public void setCreator(Object creator) {
                this.creator = creator;
            }

            /**
             * Must hold at least as many entries as the sub-questions built, or indexing it in
             * toLibQuestionData throws.
             */
            public List<String> getAnswerListObject() {
                return answerListObject;
            }

            public void setAnswerListObject(List<String> answerListObject) {
                this.answerListObject = answerListObject;
            }

            public List<?> getCatalog() {
                return catalog;
            }

            public void setCatalog(List<?> catalog) {
                this.catalog = catalog;
            }

            public List<String> getGrade() {
                return grade;
            }

            public void setGrade(List<String> grade) {
                this.grade = grade;
            }

            public List<KnowledgeBeanXX> getKnowledge() {
                return knowledge;
            }

            public void setKnowledge(List<KnowledgeBeanXX> knowledge) {
                this.knowledge = knowledge;
            }

            public List<String> getPhase() {
                return phase;
            }

            public void setPhase(List<String> phase) {
                this.phase = phase;
            }

            public List<String> getSubject() {
                return subject;
            }

            public void setSubject(List<String> subject) {
                this.subject = subject;
            }

            public List<String> getTag() {
                return tag;
            }

            public void setTag(List<String> tag) {
                this.tag = tag;
            }

            /**
             * Question-level knowledge entry. Each value field has a matching boolean flag, and
             * setting one never changes the other.
             */
            public static class KnowledgeBeanXX {

                private String knowledgeCode;
                private String knowledgeName;
                private String abilityCode;
                private String abilityName;
                private PhaseBeanXXXX phase;
                /**
                 * Independent flag. setPhase(PhaseBeanXXXX) stores the value only, while this
                 * boolean changes only through setSetPhase.
                 */
                private boolean setPhase;
                private boolean setKnowledgeCode;
                private boolean setKnowledgeName;
                private boolean setAbilityCode;
                private boolean setAbilityName;
                private SubjectBeanXXXX subject;
                private boolean setSubject;

                public String getKnowledgeCode() {
                    return knowledgeCode;
                }

                /**
                 * Stores the code alone. The setKnowledgeCode boolean flag keeps its previous
                 * value until setSetKnowledgeCode is called.
                 */
                public void setKnowledgeCode(String knowledgeCode) {
                    this.knowledgeCode = knowledgeCode;
                }

                public String getKnowledgeName() {
                    return knowledgeName;
                }

                public void setKnowledgeName(String knowledgeName) {
                    this.knowledgeName = knowledgeName;
                }

                public String getAbilityCode() {
                    return abilityCode;
                }

                public void setAbilityCode(String abilityCode) {
                    this.abilityCode = abilityCode;
                }

                public String getAbilityName() {
                    return abilityName;
                }

                public void setAbilityName(String abilityName) {
                    this.abilityName = abilityName;
                }

                public PhaseBeanXXXX getPhase() {
                    return phase;
                }

                /**
                 * Value setter for the phase object. Despite the similar name, it does not touch
                 * the setPhase boolean.
                 */
                public void setPhase(PhaseBeanXXXX phase) {
                    this.phase = phase;
                }

                public boolean isSetPhase() {
                    return setPhase;
                }

                /**
                 * Flag setter. The doubled "setSet" prefix is what separates it from the value
                 * setter setPhase.
                 */
                public void setSetPhase(boolean setPhase) {
                    this.setPhase = setPhase;
                }

                public boolean isSetKnowledgeCode() {
                    return setKnowledgeCode;
                }

                public void setSetKnowledgeCode(boolean setKnowledgeCode) {
                    this.setKnowledgeCode = setKnowledgeCode;
                }

                public boolean isSetKnowledgeName() {
                    return setKnowledgeName;
                }

                public void setSetKnowledgeName(boolean setKnowledgeName) {
                    this.setKnowledgeName = setKnowledgeName;
                }

                public boolean isSetAbilityCode() {
                    return setAbilityCode;
                }

                public void setSetAbilityCode(boolean setAbilityCode) {
                    this.setAbilityCode = setAbilityCode;
                }

                public boolean isSetAbilityName() {
                    return setAbilityName;
                }

                public void setSetAbilityName(boolean setAbilityName) {
                    this.setAbilityName = setAbilityName;
                }

                public SubjectBeanXXXX getSubject() {
                    return subject;
                }

                public void setSubject(SubjectBeanXXXX subject) {
                    this.subject = subject;
                }

                public boolean isSetSubject() {
                    return setSubject;
                }

                public void setSetSubject(boolean setSubject) {
                    this.setSubject = setSubject;
                }

                /**
                 * Key/value pair for a question-level knowledge phase. Each of its two strings has
                 * an independent presence flag.
                 */
                public static class PhaseBeanXXXX {

                    private String key;
                    private String value;
                    /**
                     * Set only through setSetKey. Assigning a key with setKey leaves this flag as
                     * it was.
                     */
                    private boolean setKey;
                    private boolean setValue;

                    public String getKey() {
                        return key;
                    }

                    public void setKey(String key) {
                        this.key = key;
                    }

                    public String getValue() {
                        return value;
                    }

                    public void setValue(String value) {
                        this.value = value;
                    }

                    public boolean isSetKey() {
                        return setKey;
                    }

                    public void setSetKey(boolean setKey) {
                        this.setKey = setKey;
                    }

                    public boolean isSetValue() {
                        return setValue;
                    }

                    public void setSetValue(boolean setValue) {
                        this.setValue = setValue;
                    }
                }

                /**
                 * Key/value pair for a question-level knowledge subject, structured the same way
                 * as PhaseBeanXXXX but a separate type.
                 */
                public static class SubjectBeanXXXX {

                    private String key;
                    private String value;
                    private boolean setKey;
                    private boolean setValue;

                    public String getKey() {
                        return key;
                    }

                    public void setKey(String key) {
                        this.key = key;
                    }

                    public String getValue() {
                        return value;
                    }

                    public void setValue(String value) {
                        this.value = value;
                    }

                    public boolean isSetKey() {
                        return setKey;
                    }

                    public void setSetKey(boolean setKey) {
                        this.setKey = setKey;
                    }

                    public boolean isSetValue() {
                        return setValue;
                    }

                    public void setSetValue(boolean setValue) {
                        this.setValue = setValue;
                    }
                }
            }

            /**
             * Container of the accessories that become sub-questions. The list and its stored size
             * are separate fields, and conversion uses both.
             */
            public static class ContentObjectBean {

                /**
                 * Indexed by sub-question position in toLibQuestionData. isValidate requires it to
                 * pass ListUtils.isEmpty.
                 */
                private List<AccessoriesBean> accessories;
                /**
                 * Plays no part in validation; isValidate checks the accessories list itself, not
                 * this flag.
                 */
                private boolean setAccessories;
                private Object material;
                private boolean setMaterial;
                /**
                 * Count used as the loop bound for COMPLEX questions. It must not exceed the
                 * accessories list length, or get(subIndex) throws.
                 */
                private int accessoriesSize;
                /**
                 * Parallel list of AccessoriesIteratorBean. Conversion reads the accessories list,
                 * not this one.
                 */
                private List<AccessoriesIteratorBean> accessoriesIterator;


                public Object getMaterial() {
                    return material;
                }

                public void setMaterial(Object material) {
                    this.material = material;
                }

                public boolean isSetMaterial() {
                    return setMaterial;
                }

                public void setSetMaterial(boolean setMaterial) {
                    this.setMaterial = setMaterial;
                }

                public int getAccessoriesSize() {
                    return accessoriesSize;
                }

                /**
                 * Not updated by setAccessories. Anyone replacing the list must set this count to
                 * match, since the conversion loop trusts it.
                 */
                public void setAccessoriesSize(int accessoriesSize) {
                    this.accessoriesSize = accessoriesSize;
                }

                public boolean isSetAccessories() {
                    return setAccessories;
                }

                public void setSetAccessories(boolean setAccessories) {
                    this.setAccessories = setAccessories;
                }

                public List<AccessoriesBean> getAccessories() {
                    return accessories;
                }

                /**
                 * Replacing the list leaves accessoriesSize and the setAccessories flag unchanged.
                 */
                public void setAccessories(List<AccessoriesBean> accessories) {
                    this.accessories = accessories;
                }

                public List<AccessoriesIteratorBean> getAccessoriesIterator() {
                    return accessoriesIterator;
                }

                public void setAccessoriesIterator(List<AccessoriesIteratorBean> accessoriesIterator) {
                    this.accessoriesIterator = accessoriesIterator;
                }

                /**
                 * One sub-question's data. Conversion reads its optionsSize and its knowledge
                 * list; the options list, optionCount and typeQuestion are only carried.
                 */
                public static class AccessoriesBean {

                    /**
                     * Untyped identifier, unlike DataBean's String id. It is not used in
                     * validation or conversion.
                     */
                    private Object id;
                    private List<?> options;
                    /**
                     * Option count as a String. The LibSubQuestionData option count comes from
                     * optionsSize instead.
                     */
                    private String optionCount;
                    private boolean setId;
                    private boolean setOptions;
                    private boolean setOptionCount;
                    private String desc;
                    private boolean setDesc;
                    /**
                     * Becomes LibSubQuestionData's option count directly. It is set on its own and
                     * not derived from the options list length.
                     */
                    private int optionsSize;
                    /**
                     * Stored count kept apart from the knowledge list. The knowledge-point loop
                     * iterates the list itself and ignores this number.
                     */
                    private int knowledgeSize;
                    private boolean setKnowledge;
                    /**
                     * Source of the knowledge point text: the knowledge names of entries whose
                     * knowledge name is non-empty.
                     */
                    private List<KnowledgeBean> knowledge;
                    private List<?> typeQuestion;
                    private int typeQuestionSize;
                    private boolean setTypeQuestion;
                    private List<?> optionsIterator;
                    /**
                     * Parallel list of KnowledgeIteratorBean. It is not read when building the
                     * knowledge-point text.
                     */
                    private List<KnowledgeIteratorBean> knowledgeIterator;
                    private List<?> typeQuestionIterator;

                    public Object getId() {
                        return id;
                    }

                    public void setId(Object id) {
                        this.id = id;
                    }


                    public String getDesc() {
                        return desc;
                    }

                    public void setDesc(String desc) {
                        this.desc = desc;
                    }

                    public String getOptionCount() {
                        return optionCount;
                    }

                    public void setOptionCount(String optionCount) {
                        this.optionCount = optionCount;
                    }

                    public boolean isSetId() {
                        return setId;
                    }

                    public void setSetId(boolean setId) {
                        this.setId = setId;
                    }

                    public boolean isSetOptions() {
                        return setOptions;
                    }

                    public void setSetOptions(boolean setOptions) {
                        this.setOptions = setOptions;
                    }

                    public boolean isSetOptionCount() {
                        return setOptionCount;
                    }

                    public void setSetOptionCount(boolean setOptionCount) {
                        this.setOptionCount = setOptionCount;
                    }

                    public boolean isSetDesc() {
                        return setDesc;
                    }

                    public void setSetDesc(boolean setDesc) {
                        this.setDesc = setDesc;
                    }

                    /**
                     * Read once per sub-question in toLibQuestionData as that sub-question's
                     * option count.
                     */
                    public int getOptionsSize() {
                        return optionsSize;
                    }

                    /**
                     * Does not resize or check the options list. The two can differ, and
                     * conversion uses only this number.
                     */
                    public void setOptionsSize(int optionsSize) {
                        this.optionsSize = optionsSize;
                    }

                    public int getKnowledgeSize() {
                        return knowledgeSize;
                    }

                    public void setKnowledgeSize(int knowledgeSize) {
                        this.knowledgeSize = knowledgeSize;
                    }

                    public boolean isSetKnowledge() {
                        return setKnowledge;
                    }

                    public void setSetKnowledge(boolean setKnowledge) {
                        this.setKnowledge = setKnowledge;
                    }

                    public int getTypeQuestionSize() {
                        return typeQuestionSize;
                    }

                    public void setTypeQuestionSize(int typeQuestionSize) {
                        this.typeQuestionSize = typeQuestionSize;
                    }

                    public boolean isSetTypeQuestion() {
                        return setTypeQuestion;
                    }

                    public void setSetTypeQuestion(boolean setTypeQuestion) {
                        this.setTypeQuestion = setTypeQuestion;
                    }

                    public List<?> getOptions() {
                        return options;
                    }

                    public void setOptions(List<?> options) {
                        this.options = options;
                    }

                    /**
                     * Source list for the knowledge-point loop. A list rejected by
                     * ListUtils.isEmpty leaves the knowledge point "".
                     */
                    public List<KnowledgeBean> getKnowledge() {
                        return knowledge;
                    }

                    /**
                     * Replaces the list without changing knowledgeSize or the setKnowledge flag.
                     */
                    public void setKnowledge(List<KnowledgeBean> knowledge) {
                        this.knowledge = knowledge;
                    }

                    public List<?> getTypeQuestion() {
                        return typeQuestion;
                    }

                    public void setTypeQuestion(List<?> typeQuestion) {
                        this.typeQuestion = typeQuestion;
                    }

                    public List<?> getOptionsIterator() {
                        return optionsIterator;
                    }

                    public void setOptionsIterator(List<?> optionsIterator) {
                        this.optionsIterator = optionsIterator;
                    }

                    public List<KnowledgeIteratorBean> getKnowledgeIterator() {
                        return knowledgeIterator;
                    }

                    public void setKnowledgeIterator(List<KnowledgeIteratorBean> knowledgeIterator) {
                        this.knowledgeIterator = knowledgeIterator;
                    }

                    public List<?> getTypeQuestionIterator() {
                        return typeQuestionIterator;
                    }

                    public void setTypeQuestionIterator(List<?> typeQuestionIterator) {
                        this.typeQuestionIterator = typeQuestionIterator;
                    }

                    /**
                     * Per-accessory knowledge entry. Conversion reads only getKnowledgeName from
                     * it.
                     */
                    public static class KnowledgeBean {

                        private String knowledgeCode;
                        /**
                         * The only KnowledgeBean field conversion reads. A null or "" name is
                         * dropped from the joined text.
                         */
                        private String knowledgeName;
                        private String abilityCode;
                        private String abilityName;
                        private PhaseBean phase;
                        private boolean setPhase;
                        private boolean setKnowledgeCode;
                        /**
                         * Independent of knowledgeName. The knowledge-point loop tests the name
                         * with TextUtils.isEmpty and never reads this flag.
                         */
                        private boolean setKnowledgeName;
                        private boolean setAbilityCode;
                        private boolean setAbilityName;
                        private SubjectBean subject;
                        private boolean setSubject;

                        public String getKnowledgeCode() {
                            return knowledgeCode;
                        }

                        public void setKnowledgeCode(String knowledgeCode) {
                            this.knowledgeCode = knowledgeCode;
                        }

                        /**
                         * Called twice per entry in the knowledge-point loop, once for the empty
                         * test and once for the append.
                         */
                        public String getKnowledgeName() {
                            return knowledgeName;
                        }

                        /**
                         * Stores the name only. The setKnowledgeName flag changes only through
                         * setSetKnowledgeName.
                         */
                        public void setKnowledgeName(String knowledgeName) {
                            this.knowledgeName = knowledgeName;
                        }

                        public String getAbilityCode() {
                            return abilityCode;
                        }

                        public void setAbilityCode(String abilityCode) {
                            this.abilityCode = abilityCode;
                        }

                        public String getAbilityName() {
                            return abilityName;
                        }

                        public void setAbilityName(String abilityName) {
                            this.abilityName = abilityName;
                        }

                        public PhaseBean getPhase() {
                            return phase;
                        }

                        public void setPhase(PhaseBean phase) {
                            this.phase = phase;
                        }

                        public boolean isSetPhase() {
                            return setPhase;
                        }

                        public void setSetPhase(boolean setPhase) {
                            this.setPhase = setPhase;
                        }

                        public boolean isSetKnowledgeCode() {
                            return setKnowledgeCode;
                        }

                        public void setSetKnowledgeCode(boolean setKnowledgeCode) {
                            this.setKnowledgeCode = setKnowledgeCode;
                        }

                        public boolean isSetKnowledgeName() {
                            return setKnowledgeName;
                        }

                        public void setSetKnowledgeName(boolean setKnowledgeName) {
                            this.setKnowledgeName = setKnowledgeName;
                        }

                        public boolean isSetAbilityCode() {
                            return setAbilityCode;
                        }

                        public void setSetAbilityCode(boolean setAbilityCode) {
                            this.setAbilityCode = setAbilityCode;
                        }

                        public boolean isSetAbilityName() {
                            return setAbilityName;
                        }

                        public void setSetAbilityName(boolean setAbilityName) {
                            this.setAbilityName = setAbilityName;
                        }

                        public SubjectBean getSubject() {
                            return subject;
                        }

                        public void setSubject(SubjectBean subject) {
                            this.subject = subject;
                        }

                        public boolean isSetSubject() {
                            return setSubject;
                        }

                        public void setSetSubject(boolean setSubject) {
                            this.setSubject = setSubject;
                        }

                        /**
                         * Key/value pair for an accessory-level knowledge phase. It has its own
                         * presence flags and is not read by conversion.
                         */
                        public static class PhaseBean {

                            private String key;
                            private String value;
                            private boolean setKey;
                            private boolean setValue;

                            public String getKey() {
                                return key;
                            }

                            public void setKey(String key) {
                                this.key = key;
                            }

                            public String getValue() {
                                return value;
                            }

                            public void setValue(String value) {
                                this.value = value;
                            }

                            public boolean isSetKey() {
                                return setKey;
                            }

                            public void setSetKey(boolean setKey) {
                                this.setKey = setKey;
                            }

                            public boolean isSetValue() {
                                return setValue;
                            }

                            public void setSetValue(boolean setValue) {
                                this.setValue = setValue;
                            }
                        }

                        /**
                         * Key/value pair for an accessory-level knowledge subject, structured like
                         * PhaseBean but a separate type.
                         */
                        public static class SubjectBean {

                            private String key;
                            private String value;
                            private boolean setKey;
                            private boolean setValue;

                            public String getKey() {
                                return key;
                            }

                            public void setKey(String key) {
                                this.key = key;
                            }

                            public String getValue() {
                                return value;
                            }

                            public void setValue(String value) {
                                this.value = value;
                            }

                            public boolean isSetKey() {
                                return setKey;
                            }

                            public void setSetKey(boolean setKey) {
                                this.setKey = setKey;
                            }

                            public boolean isSetValue() {
                                return setValue;
                            }

                            public void setSetValue(boolean setValue) {
                                this.setValue = setValue;
                            }
                        }
                    }

                    /**
                     * Knowledge entry held in knowledgeIterator. It has the same fields as
                     * KnowledgeBean but separate nested phase and subject types.
                     */
                    public static class KnowledgeIteratorBean {

                        private String knowledgeCode;
                        private String knowledgeName;
                        private String abilityCode;
                        private String abilityName;
                        /**
                         * PhaseBeanX object. Its presence is tracked by the independent setPhase
                         * boolean below.
                         */
                        private PhaseBeanX phase;
                        private boolean setPhase;
                        private boolean setKnowledgeCode;
                        private boolean setKnowledgeName;
                        private boolean setAbilityCode;
                        private boolean setAbilityName;
                        private SubjectBeanX subject;
                        private boolean setSubject;

                        public String getKnowledgeCode() {
                            return knowledgeCode;
                        }

                        public void setKnowledgeCode(String knowledgeCode) {
                            this.knowledgeCode = knowledgeCode;
                        }

                        public String getKnowledgeName() {
                            return knowledgeName;
                        }

                        public void setKnowledgeName(String knowledgeName) {
                            this.knowledgeName = knowledgeName;
                        }

                        public String getAbilityCode() {
                            return abilityCode;
                        }

                        public void setAbilityCode(String abilityCode) {
                            this.abilityCode = abilityCode;
                        }

                        public String getAbilityName() {
                            return abilityName;
                        }

                        public void setAbilityName(String abilityName) {
                            this.abilityName = abilityName;
                        }

                        /**
                         * Returns the phase object alone. Whether it counts as set is a separate
                         * question answered by isSetPhase.
                         */
                        public PhaseBeanX getPhase() {
                            return phase;
                        }

                        public void setPhase(PhaseBeanX phase) {
                            this.phase = phase;
                        }

                        public boolean isSetPhase() {
                            return setPhase;
                        }

                        public void setSetPhase(boolean setPhase) {
                            this.setPhase = setPhase;
                        }

                        public boolean isSetKnowledgeCode() {
                            return setKnowledgeCode;
                        }

                        public void setSetKnowledgeCode(boolean setKnowledgeCode) {
                            this.setKnowledgeCode = setKnowledgeCode;
                        }

                        public boolean isSetKnowledgeName() {
                            return setKnowledgeName;
                        }

                        public void setSetKnowledgeName(boolean setKnowledgeName) {
                            this.setKnowledgeName = setKnowledgeName;
                        }

                        public boolean isSetAbilityCode() {
                            return setAbilityCode;
                        }

                        public void setSetAbilityCode(boolean setAbilityCode) {
                            this.setAbilityCode = setAbilityCode;
                        }

                        public boolean isSetAbilityName() {
                            return setAbilityName;
                        }

                        public void setSetAbilityName(boolean setAbilityName) {
                            this.setAbilityName = setAbilityName;
                        }

                        public SubjectBeanX getSubject() {
                            return subject;
                        }

                        public void setSubject(SubjectBeanX subject) {
                            this.subject = subject;
                        }

                        public boolean isSetSubject() {
                            return setSubject;
                        }

                        public void setSetSubject(boolean setSubject) {
                            this.setSubject = setSubject;
                        }

                        /**
                         * Key/value phase pair belonging to KnowledgeIteratorBean entries, each
                         * value with its own flag.
                         */
                        public static class PhaseBeanX {

                            private String key;
                            private String value;
                            private boolean setKey;
                            private boolean setValue;

                            public String getKey() {
                                return key;
                            }

                            public void setKey(String key) {
                                this.key = key;
                            }

                            public String getValue() {
                                return value;
                            }

                            public void setValue(String value) {
                                this.value = value;
                            }

                            public boolean isSetKey() {
                                return setKey;
                            }

                            public void setSetKey(boolean setKey) {
                                this.setKey = setKey;
                            }

                            public boolean isSetValue() {
                                return setValue;
                            }

                            public void setSetValue(boolean setValue) {
                                this.setValue = setValue;
                            }
                        }

                        /**
                         * Key/value subject pair belonging to KnowledgeIteratorBean entries,
                         * mirroring PhaseBeanX.
                         */
                        public static class SubjectBeanX {

                            private String key;
                            private String value;
                            private boolean setKey;
                            private boolean setValue;

                            public String getKey() {
                                return key;
                            }

                            public void setKey(String key) {
                                this.key = key;
                            }

                            public String getValue() {
                                return value;
                            }

                            public void setValue(String value) {
                                this.value = value;
                            }

                            public boolean isSetKey() {
                                return setKey;
                            }

                            public void setSetKey(boolean setKey) {
                                this.setKey = setKey;
                            }

                            public boolean isSetValue() {
                                return setValue;
                            }

                            public void setSetValue(boolean setValue) {
                                this.setValue = setValue;
                            }
                        }
                    }
                }

                /**
                 * Entry type of ContentObjectBean's accessoriesIterator list. It has the same
                 * fields as AccessoriesBean, but its nested knowledge types are separate classes.
                 */
                public static class AccessoriesIteratorBean {

                    /**
                     * Untyped identifier, paired with the independent setId flag.
                     */
                    private Object id;
                    private List<?> options;
                    private String optionCount;
                    private boolean setId;
                    private boolean setOptions;
                    private boolean setOptionCount;
                    private String desc;
                    private boolean setDesc;
                    /**
                     * Stored apart from the options list, as in AccessoriesBean. Nothing here
                     * keeps the two in step.
                     */
                    private int optionsSize;
                    private int knowledgeSize;
                    private boolean setKnowledge;
                    /**
                     * Knowledge entries of type KnowledgeBeanX. The knowledge-point builder reads
                     * AccessoriesBean's list, not this one.
                     */
                    private List<KnowledgeBeanX> knowledge;
                    private List<?> typeQuestion;
                    private int typeQuestionSize;
                    private boolean setTypeQuestion;
                    private List<?> optionsIterator;
                    /**
                     * Second parallel knowledge list, of type KnowledgeIteratorBeanX.
                     */
                    private List<KnowledgeIteratorBeanX> knowledgeIterator;
                    private List<?> typeQuestionIterator;

                    public Object getId() {
                        return id;
                    }

                    public void setId(Object id) {
                        this.id = id;
                    }

                    public String getDesc() {
                        return desc;
                    }

                    public void setDesc(String desc) {
                        this.desc = desc;
                    }

                    public String getOptionCount() {
                        return optionCount;
                    }

                    public void setOptionCount(String optionCount) {
                        this.optionCount = optionCount;
                    }

                    public boolean isSetId() {
                        return setId;
                    }

                    public void setSetId(boolean setId) {
                        this.setId = setId;
                    }

                    public boolean isSetOptions() {
                        return setOptions;
                    }

                    public void setSetOptions(boolean setOptions) {
                        this.setOptions = setOptions;
                    }

                    public boolean isSetOptionCount() {
                        return setOptionCount;
                    }

                    public void setSetOptionCount(boolean setOptionCount) {
                        this.setOptionCount = setOptionCount;
                    }

                    public boolean isSetDesc() {
                        return setDesc;
                    }

                    public void setSetDesc(boolean setDesc) {
                        this.setDesc = setDesc;
                    }

                    public int getOptionsSize() {
                        return optionsSize;
                    }

                    /**
                     * Stores the count only. The options list and its setOptions flag are left as
                     * they were.
                     */
                    public void setOptionsSize(int optionsSize) {
                        this.optionsSize = optionsSize;
                    }

                    public int getKnowledgeSize() {
                        return knowledgeSize;
                    }

                    public void setKnowledgeSize(int knowledgeSize) {
                        this.knowledgeSize = knowledgeSize;
                    }

                    public boolean isSetKnowledge() {
                        return setKnowledge;
                    }

                    public void setSetKnowledge(boolean setKnowledge) {
                        this.setKnowledge = setKnowledge;
                    }

                    public int getTypeQuestionSize() {
                        return typeQuestionSize;
                    }

                    public void setTypeQuestionSize(int typeQuestionSize) {
                        this.typeQuestionSize = typeQuestionSize;
                    }

                    public boolean isSetTypeQuestion() {
                        return setTypeQuestion;
                    }

                    public void setSetTypeQuestion(boolean setTypeQuestion) {
                        this.setTypeQuestion = setTypeQuestion;
                    }

                    public List<?> getOptions() {
                        return options;
                    }

                    public void setOptions(List<?> options) {
                        this.options = options;
                    }

                    public List<KnowledgeBeanX> getKnowledge() {
                        return knowledge;
                    }

                    /**
                     * Replaces the list without updating knowledgeSize or setKnowledge.
                     */
                    public void setKnowledge(List<KnowledgeBeanX> knowledge) {
                        this.knowledge = knowledge;
                    }

                    public List<?> getTypeQuestion() {
                        return typeQuestion;
                    }

                    public void setTypeQuestion(List<?> typeQuestion) {
                        this.typeQuestion = typeQuestion;
                    }

                    public List<?> getOptionsIterator() {
                        return optionsIterator;
                    }

                    public void setOptionsIterator(List<?> optionsIterator) {
                        this.optionsIterator = optionsIterator;
                    }

                    public List<KnowledgeIteratorBeanX> getKnowledgeIterator() {
                        return knowledgeIterator;
                    }

                    public void setKnowledgeIterator(List<KnowledgeIteratorBeanX> knowledgeIterator) {
                        this.knowledgeIterator = knowledgeIterator;
                    }

                    public List<?> getTypeQuestionIterator() {
                        return typeQuestionIterator;
                    }

                    public void setTypeQuestionIterator(List<?> typeQuestionIterator) {
                        this.typeQuestionIterator = typeQuestionIterator;
                    }

                    /**
                     * Knowledge entry inside AccessoriesIteratorBean. Each value has a boolean
                     * beside it that is stored on its own.
                     */
                    public static class KnowledgeBeanX {

                        private String knowledgeCode;
                        private String knowledgeName;
                        private String abilityCode;
                        private String abilityName;
                        /**
                         * PhaseBeanXX object. Its presence flag setPhase changes only through
                         * setSetPhase.
                         */
                        private PhaseBeanXX phase;
                        private boolean setPhase;
                        private boolean setKnowledgeCode;
                        private boolean setKnowledgeName;
                        private boolean setAbilityCode;
                        private boolean setAbilityName;
                        private SubjectBeanXX subject;
                        private boolean setSubject;

                        public String getKnowledgeCode() {
                            return knowledgeCode;
                        }

                        public void setKnowledgeCode(String knowledgeCode) {
                            this.knowledgeCode = knowledgeCode;
                        }

                        public String getKnowledgeName() {
                            return knowledgeName;
                        }

                        public void setKnowledgeName(String knowledgeName) {
                            this.knowledgeName = knowledgeName;
                        }

                        public String getAbilityCode() {
                            return abilityCode;
                        }

                        public void setAbilityCode(String abilityCode) {
                            this.abilityCode = abilityCode;
                        }

                        public String getAbilityName() {
                            return abilityName;
                        }

                        public void setAbilityName(String abilityName) {
                            this.abilityName = abilityName;
                        }

                        public PhaseBeanXX getPhase() {
                            return phase;
                        }

                        /**
                         * Value setter for phase. It leaves the setPhase boolean untouched.
                         */
                        public void setPhase(PhaseBeanXX phase) {
                            this.phase = phase;
                        }

                        public boolean isSetPhase() {
                            return setPhase;
                        }

                        public void setSetPhase(boolean setPhase) {
                            this.setPhase = setPhase;
                        }

                        public boolean isSetKnowledgeCode() {
                            return setKnowledgeCode;
                        }

                        public void setSetKnowledgeCode(boolean setKnowledgeCode) {
                            this.setKnowledgeCode = setKnowledgeCode;
                        }

                        public boolean isSetKnowledgeName() {
                            return setKnowledgeName;
                        }

                        public void setSetKnowledgeName(boolean setKnowledgeName) {
                            this.setKnowledgeName = setKnowledgeName;
                        }

                        public boolean isSetAbilityCode() {
                            return setAbilityCode;
                        }

                        public void setSetAbilityCode(boolean setAbilityCode) {
                            this.setAbilityCode = setAbilityCode;
                        }

                        public boolean isSetAbilityName() {
                            return setAbilityName;
                        }

                        public void setSetAbilityName(boolean setAbilityName) {
                            this.setAbilityName = setAbilityName;
                        }

                        public SubjectBeanXX getSubject() {
                            return subject;
                        }

                        public void setSubject(SubjectBeanXX subject) {
                            this.subject = subject;
                        }

                        public boolean isSetSubject() {
                            return setSubject;
                        }

                        public void setSetSubject(boolean setSubject) {
                            this.setSubject = setSubject;
                        }

                        /**
                         * Key/value phase pair for KnowledgeBeanX entries, with independent key
                         * and value flags.
                         */
                        public static class PhaseBeanXX {

                            private String key;
                            private String value;
                            private boolean setKey;
                            private boolean setValue;

                            public String getKey() {
                                return key;
                            }

                            public void setKey(String key) {
                                this.key = key;
                            }

                            public String getValue() {
                                return value;
                            }

                            public void setValue(String value) {
                                this.value = value;
                            }

                            public boolean isSetKey() {
                                return setKey;
                            }

                            public void setSetKey(boolean setKey) {
                                this.setKey = setKey;
                            }

                            public boolean isSetValue() {
                                return setValue;
                            }

                            public void setSetValue(boolean setValue) {
                                this.setValue = setValue;
                            }
                        }

                        /**
                         * Key/value subject pair for KnowledgeBeanX entries, structured like
                         * PhaseBeanXX.
                         */
                        public static class SubjectBeanXX {

                            private String key;
                            private String value;
                            private boolean setKey;
                            private boolean setValue;

                            public String getKey() {
                                return key;
                            }

                            public void setKey(String key) {
                                this.key = key;
                            }

                            public String getValue() {
                                return value;
                            }

                            public void setValue(String value) {
                                this.value = value;
                            }

                            public boolean isSetKey() {
                                return setKey;
                            }

                            public void setSetKey(boolean setKey) {
                                this.setKey = setKey;
                            }

                            public boolean isSetValue() {
                                return setValue;
                            }

                            public void setSetValue(boolean setValue) {
                                this.setValue = setValue;
                            }
                        }
                    }

                    /**
                     * Knowledge entry in AccessoriesIteratorBean's knowledgeIterator list, with
                     * PhaseBeanXXX and SubjectBeanXXX as its nested types.
                     */
                    public static class KnowledgeIteratorBeanX {

                        private String knowledgeCode;
                        private String knowledgeName;
                        private String abilityCode;
                        private String abilityName;
                        /**
                         * PhaseBeanXXX object, set through setPhase. The setPhase boolean beside
                         * it is changed only by setSetPhase.
                         */
                        private PhaseBeanXXX phase;
                        private boolean setPhase;
                        private boolean setKnowledgeCode;
                        private boolean setKnowledgeName;
                        private boolean setAbilityCode;
                        private boolean setAbilityName;
                        private SubjectBeanXXX subject;
                        private boolean setSubject;

                        public String getKnowledgeCode() {
                            return knowledgeCode;
                        }

                        public void setKnowledgeCode(String knowledgeCode) {
                            this.knowledgeCode = knowledgeCode;
                        }

                        public String getKnowledgeName() {
                            return knowledgeName;
                        }

                        public void setKnowledgeName(String knowledgeName) {
                            this.knowledgeName = knowledgeName;
                        }

                        public String getAbilityCode() {
                            return abilityCode;
                        }

                        public void setAbilityCode(String abilityCode) {
                            this.abilityCode = abilityCode;
                        }

                        public String getAbilityName() {
                            return abilityName;
                        }

                        public void setAbilityName(String abilityName) {
                            this.abilityName = abilityName;
                        }

                        public PhaseBeanXXX getPhase() {
                            return phase;
                        }

                        /**
                         * Stores the phase object alone. The flag stays as it was.
                         */
                        public void setPhase(PhaseBeanXXX phase) {
                            this.phase = phase;
                        }

                        public boolean isSetPhase() {
                            return setPhase;
                        }

                        public void setSetPhase(boolean setPhase) {
                            this.setPhase = setPhase;
                        }

                        public boolean isSetKnowledgeCode() {
                            return setKnowledgeCode;
                        }

                        public void setSetKnowledgeCode(boolean setKnowledgeCode) {
                            this.setKnowledgeCode = setKnowledgeCode;
                        }

                        public boolean isSetKnowledgeName() {
                            return setKnowledgeName;
                        }

                        public void setSetKnowledgeName(boolean setKnowledgeName) {
                            this.setKnowledgeName = setKnowledgeName;
                        }

                        public boolean isSetAbilityCode() {
                            return setAbilityCode;
                        }

                        public void setSetAbilityCode(boolean setAbilityCode) {
                            this.setAbilityCode = setAbilityCode;
                        }

                        public boolean isSetAbilityName() {
                            return setAbilityName;
                        }

                        public void setSetAbilityName(boolean setAbilityName) {
                            this.setAbilityName = setAbilityName;
                        }

                        public SubjectBeanXXX getSubject() {
                            return subject;
                        }

                        public void setSubject(SubjectBeanXXX subject) {
                            this.subject = subject;
                        }

                        public boolean isSetSubject() {
                            return setSubject;
                        }

                        public void setSetSubject(boolean setSubject) {
                            this.setSubject = setSubject;
                        }

                        /**
                         * Key/value phase pair for KnowledgeIteratorBeanX entries. setKey and
                         * setValue record presence separately from the strings.
                         */
                        public static class PhaseBeanXXX {

                            private String key;
                            private String value;
                            private boolean setKey;
                            private boolean setValue;

                            public String getKey() {
                                return key;
                            }

                            public void setKey(String key) {
                                this.key = key;
                            }

                            public String getValue() {
                                return value;
                            }

                            public void setValue(String value) {
                                this.value = value;
                            }

                            public boolean isSetKey() {
                                return setKey;
                            }

                            /**
                             * Flag setter only. Calling setKey does not call this.
                             */
                            public void setSetKey(boolean setKey) {
                                this.setKey = setKey;
                            }

                            public boolean isSetValue() {
                                return setValue;
                            }

                            public void setSetValue(boolean setValue) {
                                this.setValue = setValue;
                            }
                        }

                        /**
                         * Key/value subject pair for KnowledgeIteratorBeanX entries, the innermost
                         * type in this chain.
                         */
                        public static class SubjectBeanXXX {

                            private String key;
                            private String value;
                            private boolean setKey;
                            private boolean setValue;

                            public String getKey() {
                                return key;
                            }

                            public void setKey(String key) {
                                this.key = key;
                            }

                            public String getValue() {
                                return value;
                            }

                            public void setValue(String value) {
                                this.value = value;
                            }

                            public boolean isSetKey() {
                                return setKey;
                            }

                            /**
                             * Changes only the flag. The key string is assigned separately through
                             * setKey.
                             */
                            public void setSetKey(boolean setKey) {
                                this.setKey = setKey;
                            }

                            public boolean isSetValue() {
                                return setValue;
                            }

                            public void setSetValue(boolean setValue) {
                                this.setValue = setValue;
                            }
                        }
                    }
                }
            }
        }
    }
}
