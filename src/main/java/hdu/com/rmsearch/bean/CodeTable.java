package hdu.com.rmsearch.bean;

import com.bigkoo.pickerview.model.IWheelItem;

import java.util.List;

/**
 * One entry of the material picker: a code, the text shown on the wheel and the entries of the
 * next wheel (null ends the chain).
 */
public class CodeTable implements IWheelItem<CodeTable> {
    private String code;
    private String showText;
    private List<CodeTable> children;

    public CodeTable(String code, String showText) {
        this(code, showText, null);
    }

    public CodeTable(String code, String showText, List<CodeTable> children) {
        this.code = code;
        this.showText = showText;
        this.children = children;
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public String getShowText() {
        return this.showText;
    }

    @Override
    public List<CodeTable> getChildren() {
        return this.children;
    }
}
