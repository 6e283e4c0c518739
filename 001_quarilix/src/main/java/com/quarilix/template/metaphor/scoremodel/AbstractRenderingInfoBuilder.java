/*
 * Builds arrays of rendering info for a run of consecutive indexes, asking the subclass's
 * getRenderingInfo for each index in turn. A failure for one index does not abort the batch: the
 * exception is stored in a placeholder info with fixed default values, and the loop goes on. When
 * the method returns, each slot holds one entry, in index order. The nested mutable subclass
 * exists so that the placeholder's inherited fields can be set from here.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdMetaphorModelException;

public abstract class AbstractRenderingInfoBuilder {
    
    /**
     * Adds public setters that write the inherited fields of NdScoreModelCharRenderingInfo
     * directly, so a builder can fill in an instance field by field.
     */
    public static class NdCharMutableRenderingInfo extends NdScoreModelCharRenderingInfo {
        public void addDifference(Integer rangeNumber, Integer diffNumber) {
          mapDifferences.put(rangeNumber, diffNumber);    
        }
        public void setIsValid(boolean isValid) {
            this.isValid = isValid;
        }
        public void setIsOptional(boolean isOptional) {
            this.isOptional = isOptional;
        }
        public void setValidationErrors(String validationErrors) {
            this.validationErrors = validationErrors;
        }
        public void setBaselineScore(String baselineScore) {
            this.baselineScore = baselineScore;
        }
        public void setLabel(String label) {
            this.label = label;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public void setChildrenBinContainVisualDiff(boolean childrenBinContainVisualDiff) {
            this.childrenBinContainVisualDiff = childrenBinContainVisualDiff;
        }
        public void setException(NdMetaphorModelException exception) {
            this.exception = exception;
        }
     }
    
    /**
     * Slot 0 gets index startInc, slot 1 gets startInc + 1, and so on; for example, startInc 5 and
     * size 3 ask for indexes 5, 6 and 7. A size of 0 returns an empty array without calling the
     * subclass.
     */
    public NdScoreModelCharRenderingInfo[] getRenderingInfos(int startInc, int size) {
        NdScoreModelCharRenderingInfo[] infos = new NdScoreModelCharRenderingInfo[size];
        int index = 0;
        for (int i = startInc; i < (startInc + size); i++) {
            NdMetaphorModelException e = null;
            NdScoreModelCharRenderingInfo info;
            try {
                info = getRenderingInfo(i);
            }
            catch (NdMetaphorModelException ex) {
                info = createErrorInfo(ex);
            }
            infos[index++] = info;
        }        
        return infos; 
    } 

    /**
     * The placeholder has a baseline of "0", empty text fields and is not optional. Its valid flag
     * is set to true, so only the attached exception marks the entry as failed.
     */
    private NdScoreModelCharRenderingInfo createErrorInfo(NdMetaphorModelException e) {
        NdCharMutableRenderingInfo info = new NdCharMutableRenderingInfo();
        info.setIsValid(true);
        info.setIsOptional(false);
        info.setValidationErrors("");
        info.setBaselineScore("0");
        info.setLabel("");
        info.setDescription("");
        info.setException(e);
        return info;
    }

    /**
     * Subclasses supply the info for one absolute index, and may throw NdMetaphorModelException to
     * have it replaced by a placeholder.
     */
    protected abstract NdScoreModelCharRenderingInfo getRenderingInfo(int index) throws 
            NdMetaphorModelException;
}
