/*
 * Turns a score model ruleset into an HTML report fragment of nested tables. Setup resolves the
 * prom item and ruleset from the source, then builds a read-only score model and binds it to an
 * instantiation element. generateScoreModelGraph reads colour and grid options, caches
 * characteristic rendering info, and writes one outer table. That table has a header row, then for
 * each characteristic a data row followed by a row holding that characteristic's bin table. Each
 * bin row embeds small range tables for its range and description columns. The methods share state
 * through the model, the cached table and the colour fields, so options and the cache must be
 * loaded before rows are appended.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorModifiedException;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.HtmlUtils;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelBinRenderingInfo;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelCharRenderingInfo;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelInstanceModel;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelModelFactory;
import com.quarilix.template.metaphor.scoremodel.ScoreModelRangeTableModel;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.util.ResizableArray;

import java.awt.Color;

public class NdScoreModelEntityAdapter extends NdRulesetEntityAdapter
{

    /**
     * Holder stored in characteristicTable, so that getCharRenderingInfo can fill in a missing
     * rendering info later and cache it.
     */
    private class CharacteristicCell
    {

        public NdScoreModelCharRenderingInfo characteristicInfo;
    }

    /**
     * Holder stored in a per-characteristic bin table, so that getBinRenderingInfo can fill in a
     * missing rendering info later and cache it.
     */
    private class BinCell
    {

        public NdScoreModelBinRenderingInfo binInfo;
    }


    public NdScoreModelEntityAdapter(Object source, NdStaticReportDetails reportDetails)
    {
        super(source, reportDetails);
    }

    /**
     * The order matters: _initModel reads promItem and getEntity(), so both must be set before it
     * runs.
     */
    protected void initializeEntityAdapter(Object source)
    {
        promItem = extractPromItem(source);
        setEntity(extractRuleset(source));
        getSubEntities();
        _initModel();
    }

    /**
     * For type 24 the instantiation element comes from the DynamicNode parent of the ruleset
     * content's container; for any other type it is the prom instance itself. If no element is
     * found, the model stays read-only but unbound. If an exception occurs before the model is
     * created, scoreModel stays null and generateScoreModelGraph produces an empty buffer.
     */
    public void _initModel()
    {
        try
        {
            promInstance = (NdPromInstance)promItem.getItemStorageContent();
            scoreModel = (NdScoreModelInstanceModel)NdScoreModelModelFactory.createScoreModelModel();
            scoreModel.setReadOnly(true);
            NdInstantiationElement entity = null;
            if(promInstance.getType() == 24)
            {
                if(getEntity() instanceof NdPromSrlRulesetContent)
                {
                    com.quarilix.template.engine.NdContentContainer cc = ((NdPromSrlRulesetContent)getEntity()).getContentContainer();
                    if(cc != null && cc.getParent() != null && (cc.getParent() instanceof DynamicNode))
                        entity = ((DynamicNode)cc.getParent()).getInstantiationElement();
                }
            } else
            {
                entity = promInstance;
            }
            // A null entity leaves the model without an instance rather than failing.
            if(entity != null)
                NdScoreModelModelFactory.setScoreModelInstance(scoreModel, entity);
        }
        catch(com.quarilix.template.metaphor.NdMetaphorModifiedException nmme) { }
        catch(Exception ex)
        {
            // Failures are recorded on the report details instead of thrown, so report generation
            // carries on with whatever model state exists.
            getReportDetails().addException(ex);
        }
    }

    /**
     * Each option overrides a built-in default only when present. Options must hold Boolean or
     * Color values, because the casts are unchecked. showGrid keeps its field default of true when
     * its option is absent.
     */
    public void _initOptions()
    {
        Object o = getReportDetails().getOption("scoremodel.show.grid");
        if(o != null)
            showGrid = ((Boolean)o).booleanValue();
        backgroundColor = (Color)getReportDetails().getOption("scoremodel.color.background");
        if(backgroundColor == null)
            backgroundColor = Color.white;
        gridColor = (Color)getReportDetails().getOption("scoremodel.color.grid");
        if(gridColor == null)
            gridColor = new Color(235, 235, 235);
        cellTextColor = (Color)getReportDetails().getOption("scoremodel.color.cell.text");
        if(cellTextColor == null)
            cellTextColor = Color.black;
        columnHeaderColor = (Color)getReportDetails().getOption("scoremodel.color.column.header");
        if(columnHeaderColor == null)
            columnHeaderColor = new Color(235, 235, 235);
        headerTextColor = (Color)getReportDetails().getOption("scoremodel.color.header.text");
        if(headerTextColor == null)
            headerTextColor = Color.black;
    }

    /**
     * Returns null for any source that is neither an item nor item content.
     */
    protected NdPromItem extractPromItem(Object source)
    {
        NdPromItem promItem = null;
        if(source instanceof NdPromItem)
            promItem = (NdPromItem)source;
        else
        if(source instanceof NdPromItemContent)
            promItem = ((NdPromItemContent)source).getItem();
        return promItem;
    }

    /**
     * Only a ruleset itself, or an item whose content's resolved entity is a ruleset, yields a
     * value. Any other source, including plain item content, yields null. Cast failures are
     * recorded, and null is returned.
     */
    protected NdPromSrlRuleset extractRuleset(Object source)
    {
        NdPromSrlRuleset ruleset = null;
        try
        {
            if(source instanceof NdPromSrlRuleset)
                ruleset = (NdPromSrlRuleset)source;
            else
            if(source instanceof NdPromItem)
            {
                NdPromInstance instance = (NdPromInstance)((NdPromItem)source).getItemContent();
                ruleset = (NdPromSrlRuleset)instance.getResolvedEntity();
            }
        }
        catch(Exception ex)
        {
            getReportDetails().addException(ex);
        }
        return ruleset;
    }

    /**
     * Before the model is initialised, or for type 24, the name comes from the superclass;
     * otherwise the prom instance's own name is used.
     */
    protected String getEntityName()
    {
        String name = super.getEntityName();
        if(promInstance != null && promInstance.getType() != 24)
            name = promInstance.getName();
        return name;
    }

    public String getType()
    {
        return "scoremodel";
    }

    /**
     * Options and the characteristic cache are reloaded on every call, so option changes take
     * effect on the next render.
     */
    public StringBuffer generateScoreModelGraph()
    {
        StringBuffer sb = new StringBuffer(4096);
        if(scoreModel != null)
        {
            _initOptions();
            _initCharacteristicTable();
            sb.append("<TABLE width=98% BORDER=1px  BORDERCOLOR=#D9D9D9 cellpadding=1 cellspacing=0>");
            appendCharacteristicRows(sb);
            sb.append("</TABLE>");
        }
        return sb;
    }

    /**
     * characteristicsEmpty only ever changes from true to false. The later row loop reads it,
     * rather than the array size, to decide whether there is anything to render.
     */
    public void _initCharacteristicTable()
    {
        int charas = scoreModel.getCharacteristicCount();
        if(charas > 0)
            characteristicsEmpty = false;
        // A size of 1 is used when there are no characteristics. The empty flag stops that
        // placeholder slot from being rendered.
        characteristicTable = new ResizableArray(1, characteristicsEmpty ? 1 : charas);
        try
        {
            fillCharacteristicTable(0, charas);
        }
        catch(NdMetaphorModelException mme)
        {
            getReportDetails().addException(mme);
        }
    }

    /**
     * Fetches the infos in one batch and stores each one at row 0 under its characteristic index.
     * This assumes the returned array has at least rowCount entries; a rowCount of 0 stores
     * nothing.
     */
    private void fillCharacteristicTable(int firstRow, int rowCount)
    {
        NdScoreModelCharRenderingInfo charactInfo[] = scoreModel.getCharacteristicsRenderingInfo(firstRow, rowCount);
        int info_index = 0;
        for(int i = firstRow; i < firstRow + rowCount; i++)
        {
            CharacteristicCell cell = new CharacteristicCell();
            cell.characteristicInfo = charactInfo[info_index++];
            characteristicTable.setValueAt(0, i, cell);
        }

    }

    /**
     * Writes a three-column header, then two table rows per characteristic: the characteristic's
     * values, and a full-width cell containing its bin table.
     */
    private void appendCharacteristicRows(StringBuffer sb)
    {
        String colnames[] = {
            NdStrings.getMessage("CharacteristicRowHeader"), NdStrings.getMessage("BaselineScoreRowHeader"), NdStrings.getMessage("Description")
        };
        sb.append("<TR>");
        String color = convertRGBtoHEX(columnHeaderColor);
        String fcolor = convertRGBtoHEX(headerTextColor);
        for(int i = 0; i < colnames.length; i++)
        {
            sb.append((new StringBuffer()).append("<TH BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
            sb.append(colnames[i]);
            sb.append("</FONT></TH>");
        }

        sb.append("</TR>");
        int rowCount = 0;
        // Characteristics are stored along the columns of the single row 0, so the column count is
        // the number of characteristics.
        rowCount = characteristicsEmpty ? 0 : characteristicTable.getColumnCount();
        if(rowCount > 0)
            sb.append("<TBODY>");
        color = convertRGBtoHEX(backgroundColor);
        fcolor = convertRGBtoHEX(cellTextColor);
        for(int i = 0; i < rowCount; i++)
        {
            sb.append("<TR>");
            for(int j = 0; j < colnames.length; j++)
            {
                // The baseline score column (j == 1) is right-aligned only when expressions are
                // not allowed; every other cell is left-aligned.
                if(scoreModel.isAllowExpressions() || j != 1)
                    sb.append((new StringBuffer()).append("<TD align=left  BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
                else
                    sb.append((new StringBuffer()).append("<TD align=right BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
                sb.append(getCharacteristicText(i, j));
                sb.append("</FONT></TD>");
            }

            sb.append("</TR>");
            sb.append("<TR>");
            sb.append("<TD COLSPAN=3 ALIGN=CENTER>");
            appendBinTable(sb, i);
            sb.append("</TD>");
            sb.append("</TR>");
        }

        if(rowCount > 0)
            sb.append("</TBODY>");
    }

    /**
     * Column 0 maps to the label, 1 to the baseline score and 2 to the description. Any other
     * column, a missing rendering info or a recorded exception gives "".
     */
    private String getCharacteristicText(int charIndex, int column)
    {
        String text = "";
        NdScoreModelCharRenderingInfo charRenderingInfo = getCharRenderingInfo(charIndex);
        if(charRenderingInfo != null)
            try
            {
                switch(column)
                {
                case 0:
                    text = charRenderingInfo.getLabel();
                    break;

                case 1:
                    text = charRenderingInfo.getBaseLineScore();
                    break;

                case 2:
                    text = charRenderingInfo.getDescription();
                    break;

                default:
                    text = "";
                    break;
                }
            }
            catch(Exception ex)
            {
                getReportDetails().addException(ex);
            }
        return text;
    }

    /**
     * Column indices follow the bin header order: 0 label, 3 score weight, 4 unexpected flag as a
     * Boolean, 5 reason code name, 6 reason message. Columns 1 and 2 return "" because the caller
     * renders them as range tables. A missing rendering info returns null.
     */
    private Object getBinCellValue(ResizableArray binTable, int charIndex, int binIndex, int column)
    {
        String cellValue = "";
        try
        {
            NdScoreModelBinRenderingInfo binRenderingInfo = getBinRenderingInfo(binTable, binIndex, charIndex);
            if(binRenderingInfo == null)
                return null;
            switch(column)
            {
            case 0:
                return binRenderingInfo.getLabel();

            case 1:
            case 2:
                return "";

            case 3:
                return binRenderingInfo.getScoreWeight();

            case 4:
                return new Boolean(binRenderingInfo.isUnexpected());

            case 5:
                return binRenderingInfo.getReasonCodeName();

            case 6:
                return binRenderingInfo.getReasonMessage();
            }
            // Reached only for columns above 6; a caught exception also ends with this empty
            // value.
            cellValue = "";
        }
        catch(Exception ex)
        {
            getReportDetails().addException(ex);
        }
        return cellValue;
    }

    /**
     * The bin cache is built locally on every call rather than kept in a field. The header has
     * five columns, and two more reason columns are added when reason codes are used. This raises
     * nCols from 5 to 7, so cells 5 and 6 are rendered only in that case.
     */
    private void appendBinTable(StringBuffer sb, int charIndex)
    {
        String border = "1px";
        if(!showGrid)
            border = "0px";
        sb.append((new StringBuffer()).append("<TABLE width=92% border=").append(border).append(" BORDERCOLOR=#D9D9D9 cellpadding=1 cellspacing=0>").toString());
        int binCount = 0;
        boolean bEmpty = true;
        // binCount 0 leaves bEmpty true, so fillBinTable stores nothing and no body rows are
        // written.
        binCount = scoreModel.getBinCount(charIndex);
        if(binCount > 0)
            bEmpty = false;
        ResizableArray binTable = new ResizableArray(1, bEmpty ? 1 : binCount);
        fillBinTable(charIndex, 0, binCount, binTable);
        boolean useReasonCodes = scoreModel.getUseReasonCodes();
        String colNames[] = {
            NdStrings.getMessage("BinsRowHeader"), NdStrings.getMessage("Range"), NdStrings.getMessage("Description"), NdStrings.getMessage("Score"), NdStrings.getMessage("UnexpectedRowHeader")
        };
        int nCols = colNames.length;
        sb.append("<TR>");
        String color = convertRGBtoHEX(columnHeaderColor);
        String fcolor = convertRGBtoHEX(headerTextColor);
        for(int i = 0; i < colNames.length; i++)
        {
            sb.append((new StringBuffer()).append("<TH BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
            sb.append(colNames[i]);
            sb.append("</FONT></TH>");
        }

        if(useReasonCodes)
        {
            sb.append((new StringBuffer()).append("<TH BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
            sb.append(NdStrings.getMessage("ReasonCodeRowHeader"));
            sb.append("</FONT></TH>");
            sb.append((new StringBuffer()).append("<TH BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
            sb.append(NdStrings.getMessage("ReasonMessageRowHeader"));
            sb.append("</FONT></TH>");
            nCols += 2;
        }
        sb.append("</TR>");
        int rowCount = 0;
        rowCount = bEmpty ? 0 : binTable.getColumnCount();
        if(rowCount > 0)
            sb.append("<TBODY>");
        color = convertRGBtoHEX(backgroundColor);
        fcolor = convertRGBtoHEX(cellTextColor);
        for(int i = 0; i < rowCount; i++)
        {
            // A range model is fetched per bin and used only for columns 1 and 2.
            ScoreModelRangeTableModel rangeModel = (ScoreModelRangeTableModel)scoreModel.getBinRangeTableModel(charIndex, i);
            sb.append("<TR>");
            for(int j = 0; j < nCols; j++)
            {
                // When expressions are not allowed, the score column (3) is right-aligned. The
                // unexpected column (4) is centred, and all other cells are left-aligned.
                if(scoreModel.isAllowExpressions() || j != 3)
                {
                    if(j == 4)
                        sb.append((new StringBuffer()).append("<TD align=center BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
                    else
                        sb.append((new StringBuffer()).append("<TD align=left BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
                } else
                {
                    sb.append((new StringBuffer()).append("<TD align=right BGCOLOR=").append(color).append(">").append("<Font COLOR=").append(fcolor).append(">").toString());
                }
                // Fetching the value also loads and caches the bin's rendering info if it is
                // missing.
                Object value = getBinCellValue(binTable, charIndex, i, j);
                if(j == 4)
                {
                    // A null value, from a missing rendering info, renders as an unchecked box.
                    if(value instanceof Boolean)
                    {
                        if(((Boolean)value).booleanValue())
                            sb.append("<input type=checkbox checked/>");
                        else
                            sb.append("<input type=checkbox />");
                    } else
                    {
                        sb.append("<input type=checkbox />");
                    }
                } else
                if(j == 1 || j == 2)
                    appendRangeTable(sb, rangeModel, j);
                else
                    sb.append(com.quarilix.template.metaphor.HtmlUtils.escapeAngleBrackets(value == null ? "" : value.toString()));
                sb.append("</FONT></TD>");
            }

            sb.append("</TR>");
        }

        if(rowCount > 0)
            sb.append("</TBODY>");
        sb.append("</TABLE>");
    }

    /**
     * Same batch-fill pattern as fillCharacteristicTable, scoped to one characteristic's bins.
     */
    private void fillBinTable(int charIndex, int firstRow, int rowCount, ResizableArray binTable)
    {
        NdScoreModelBinRenderingInfo binsInfo[] = scoreModel.getBinsRenderingInfo(charIndex, firstRow, rowCount);
        int info_index = 0;
        for(int i = firstRow; i < firstRow + rowCount; i++)
        {
            BinCell cell = new BinCell();
            cell.binInfo = binsInfo[info_index++];
            binTable.setValueAt(0, i, cell);
        }

    }

    /**
     * Matches the three columns written by appendCharacteristicRows.
     */
    public int getColumnCount()
    {
        return 3;
    }

    /**
     * Loads lazily: when the model exists, a missing cell or info is fetched one row at a time and
     * cached in the table. Returns null when the table has no columns.
     */
    public NdScoreModelCharRenderingInfo getCharRenderingInfo(int row)
    {
        if(characteristicTable.getColumnCount() == 0)
            return null;
        CharacteristicCell cell = (CharacteristicCell)characteristicTable.getValueAt(0, row);
        if(scoreModel != null)
        {
            if(cell == null)
            {
                cell = new CharacteristicCell();
                characteristicTable.setValueAt(0, row, cell);
            }
            if(cell.characteristicInfo == null)
                cell.characteristicInfo = scoreModel.getCharacteristicsRenderingInfo(row, 1)[0];
        }
        if(cell.characteristicInfo != null)
            return cell.characteristicInfo;
        return null;
    }

    /**
     * The parameter order is row then charIndex, the reverse of the model call
     * getBinsRenderingInfo(charIndex, row, 1).
     */
    public NdScoreModelBinRenderingInfo getBinRenderingInfo(ResizableArray binTable, int row, int charIndex)
    {
        BinCell cell = (BinCell)binTable.getValueAt(0, row);
        if(scoreModel != null)
        {
            if(cell == null)
            {
                cell = new BinCell();
                binTable.setValueAt(0, row, cell);
            }
            if(cell.binInfo == null)
                cell.binInfo = scoreModel.getBinsRenderingInfo(charIndex, row, 1)[0];
        }
        if(cell.binInfo != null)
            return cell.binInfo;
        return null;
    }

    /**
     * Writes one single-cell row per range row. binTableIndex 1 uses the range rendering info and
     * 2 uses the description info; any other index, or a null info, gives empty cells. The text is
     * unescaped by getRangeText and then has its angle brackets escaped here before it is written.
     */
    private void appendRangeTable(StringBuffer sb, ScoreModelRangeTableModel rangeModel, int binTableIndex)
    {
        int rowCount = rangeModel.getRowCount();
        sb.append("<TABLE width=100%>");
        for(int i = 0; i < rowCount; i++)
        {
            sb.append("<TR>");
            sb.append("<TD>");
            NdRangeTableCellRenderingInfo rtcri = null;
            String rangeValue = "";
            if(binTableIndex == 1)
                rtcri = rangeModel.getRenderingInfo(i);
            else
            if(binTableIndex == 2)
                rtcri = rangeModel.getDescriptionRenderingInfo(i);
            if(rtcri != null)
                rangeValue = getRangeText(i, 0, rtcri);
            sb.append(com.quarilix.template.metaphor.HtmlUtils.escapeAngleBrackets(rangeValue));
            sb.append("</TD>");
            sb.append("</TR>");
        }

        sb.append("</TABLE>");
    }

    /**
     * An empty info gives "" and a label info gives its label. An instantiation list resolves
     * through resolveRangeInstance. With no values the rendering description itself is shown;
     * otherwise the info's text is used.
     */
    private String getRangeText(int row, int cellIndex, NdRangeTableCellRenderingInfo cri)
    {
        String res = "";
        if(!cri.isEmpty())
        {
            if(cri.isLabel())
            {
                res = cri.getLabel();
            } else
            {
                String renderingDefinition = cri.getRenderingDescription();
                String values[] = cri.getValues();
                if(cri.isInstantiationList())
                    res = resolveRangeInstance(renderingDefinition, values, row);
                else
                if(values == null || values.length == 0)
                    res = renderingDefinition;
                else
                    res = cri.getText();
            }
        }
        return com.quarilix.template.metaphor.HtmlUtils.unescapeSpacesAndBrackets(res);
    }

    // Returns the list value for the row when the rendering definition has a "{0}" placeholder.
    private String resolveRangeInstance(String rangeInstance, String listResult[], int row)
    {
        // An empty definition, a definition with no placeholder, or an empty list all give "".
        if(rangeInstance == null || rangeInstance.length() == 0)
            return "";
        int placeHolderIndex = rangeInstance.indexOf("{0}");
        if(placeHolderIndex == -1)
            return "";
        if(listResult == null || listResult.length == 0)
            return "";
        // Requires row to be less than the list length. For example, the definition "in {0}" with
        // values ["A","B"] and row 1 gives "B".
        return listResult[row];
    }

    /**
     * Example: Color(235, 235, 235) gives "#EBEBEB", and Color.white gives "#FFFFFF".
     */
    public static String convertRGBtoHEX(Color c)
    {
        StringBuffer sb = (new StringBuffer()).append("#");
        sb.append(toHexPair(c.getRed()));
        sb.append(toHexPair(c.getGreen()));
        sb.append(toHexPair(c.getBlue()));
        return sb.toString();
    }

    private static String toHexPair(int i)
    {
        // Masking keeps only the low 8 bits. Single digits are left-padded, so 10 becomes "a",
        // then "0a", then "0A".
        StringBuffer sb = new StringBuffer(Integer.toHexString(255 & i));
        for(; sb.length() < 2; sb.insert(0, "0"));
        return sb.toString().toUpperCase();
    }

    private static final int UNSET = -1;
    private NdPromItem promItem;
    private NdPromInstance promInstance;
    private NdScoreModelInstanceModel scoreModel;
    /**
     * Stays true until _initCharacteristicTable finds at least one characteristic.
     */
    private boolean characteristicsEmpty = true;
    /**
     * Single row 0 of CharacteristicCell objects, indexed by characteristic.
     */
    private ResizableArray characteristicTable;
    private boolean showGrid = true;
    private Color backgroundColor;
    private Color gridColor;
    private Color columnHeaderColor;
    private Color cellTextColor;
    private Color headerTextColor;

}
