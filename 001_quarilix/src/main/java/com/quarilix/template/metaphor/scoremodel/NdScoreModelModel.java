/*
 * Declares the editing interface for a score model built as three nested levels of rows:
 * characteristics, bins and ranges. Characteristic operations take one int, bin operations take
 * two and range operations take three, so each deeper level adds one int to the arguments of the
 * level above; a fourth int picks a field inside a range. Most characteristic and bin methods
 * declare NdMetaphorModelException, while the range methods, the rendering-info getters,
 * isBinAllOther and the option getters declare no checked exception.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdMetaphorModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;

public interface NdScoreModelModel
    extends NdMetaphorModel
{

    /**
     * These reason code and expression settings, unlike the row methods, take no position
     * argument.
     */
    public abstract String[] getAllowedReasonCodes();

    public abstract boolean getUseReasonCodes();

    public abstract boolean isAllowExpressions();

    public abstract int getCharacteristicCount()
        throws NdMetaphorModelException;

    /**
     * addNewCharacteristic takes only a string, while insertNewCharacteristic takes a position and
     * a string. The bin pair differs in the same way: addNewBin takes one int and insertNewBin
     * takes two.
     */
    public abstract void addNewCharacteristic(String s)
        throws NdMetaphorModelException;

    public abstract void deleteCharacteristic(int i)
        throws NdMetaphorModelException;

    public abstract void moveCharacteristicDown(int i)
        throws NdMetaphorModelException;

    public abstract void moveCharacteristicUp(int i)
        throws NdMetaphorModelException;

    public abstract String getCharacteristicLabel(int i)
        throws NdMetaphorModelException;

    public abstract String getCharacteristicBaselineScore(int i)
        throws NdMetaphorModelException;

    public abstract void setCharacteristicBaselineScore(int i, String s)
        throws NdMetaphorModelException;

    public abstract String getCharacteristicDescription(int i)
        throws NdMetaphorModelException;

    public abstract void setCharacteristicDescription(int i, String s)
        throws NdMetaphorModelException;

    public abstract void insertNewCharacteristic(int i, String s)
        throws NdMetaphorModelException;

    public abstract boolean isCharacteristicOptional(int i)
        throws NdMetaphorModelException;

    public abstract void validateCharacteristicRanges(int i)
        throws NdMetaphorModelException;

    public abstract String[] getAvailableOptionalCharacteristics();

    /**
     * Takes two ints where getCharacteristicLabel takes one, and returns an array rather than a
     * single value.
     */
    public abstract NdScoreModelCharRenderingInfo[] getCharacteristicsRenderingInfo(int i, int j);

    public abstract int getBinCount(int i)
        throws NdMetaphorModelException;

    public abstract void insertNewBin(int i, int j)
        throws NdMetaphorModelException;

    public abstract void addNewBin(int i)
        throws NdMetaphorModelException;

    public abstract void deleteBin(int i, int j)
        throws NdMetaphorModelException;

    public abstract void moveBinDown(int i, int j)
        throws NdMetaphorModelException;

    public abstract void moveBinUp(int i, int j)
        throws NdMetaphorModelException;

    public abstract String getBinLabel(int i, int j)
        throws NdMetaphorModelException;

    public abstract void setBinLabel(int i, int j, String s)
        throws NdMetaphorModelException;

    public abstract boolean isBinUnexpected(int i, int j)
        throws NdMetaphorModelException;

    public abstract void setBinUnexpected(int i, int j, boolean flag)
        throws NdMetaphorModelException;

    public abstract String getBinReasonCodeName(int i, int j)
        throws NdMetaphorModelException;

    public abstract void setBinReasonCodeName(int i, int j, String s)
        throws NdMetaphorModelException;

    public abstract String getBinReasonMessage(int i, int j)
        throws NdMetaphorModelException;

    public abstract String getBinScoreWeight(int i, int j)
        throws NdMetaphorModelException;

    public abstract void setBinScoreWeight(int i, int j, String s)
        throws NdMetaphorModelException;

    /**
     * Unlike the other bin getters, this one declares no checked exception.
     */
    public abstract boolean isBinAllOther(int i, int j);

    public abstract NdRangeTableModel getBinRangeTableModel(int i, int j)
        throws NdMetaphorModelException;

    /**
     * Takes three ints, one more than the other bin methods, and returns an array of bin rendering
     * info.
     */
    public abstract NdScoreModelBinRenderingInfo[] getBinsRenderingInfo(int i, int j, int k);

    public abstract void setRangeDescription(int i, int j, int k, String s);

    public abstract String getRangeDescription(int i, int j, int k);

    public abstract NdRangeTableCellRenderingInfo getRangeDescriptionRenderingInfo(int i, int j, int k);

    /**
     * setRangeFieldValue and getRangeFieldValue are the only methods with a fourth int argument.
     */
    public abstract void setRangeFieldValue(int i, int j, int k, int l, String s);

    public abstract String getRangeFieldValue(int i, int j, int k, int l);

    /**
     * The range methods declare no checked exception, unlike the characteristic and bin methods
     * above them.
     */
    public abstract void selectRangeFormat(int i, int j, int k, String s);

    public abstract void moveRangeDown(int i, int j, int k);

    public abstract void moveRangeUp(int i, int j, int k);

    public abstract void insertNewRange(int i, int j, int k);

    public abstract int getRangeCount(int i, int j);

    public abstract void deleteRange(int i, int j, int k);

    public abstract NdRangeTableCellRenderingInfo getRangeRenderingInfo(int i, int j, int k);

    public abstract NdRangeTableCellEditingInfo getRangeEditingInfo(int i, int j, int k);

    public abstract NdRangeTableCellTemplatesInfo getRangeFormatTemplatesInfo(int i, int j, int k);
}
