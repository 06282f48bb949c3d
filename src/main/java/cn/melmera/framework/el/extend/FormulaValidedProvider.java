/*
 * Data provider that valid() registers for each provider key: its iterator yields exactly one
 * empty entry, and every field read returns null.
 */
package cn.melmera.framework.el.extend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormulaValidedProvider extends AbsDataProvider<FormulaValidedProvider.FormulaValideEntry>{
	public static class FormulaValideEntry{
		
	}
	
	/**
	 * Holds the single empty entry that the constructor adds.
	 */
	public List<FormulaValideEntry> entrys_;
	
	public FormulaValidedProvider(String providerName) {
		super(providerName);
		entrys_ = new ArrayList<FormulaValideEntry>();
		entrys_.add(new FormulaValideEntry());
	}

	@Override
	public Object getValue(FormulaValideEntry iterObject,String fieldName) throws ELRuntimeException {
		// Every field reads as null, whatever the entry or name.
		return null;
	}
	@Override
	public Iterator<FormulaValideEntry> createIterator() {
		return entrys_.iterator();
	}
	
	

}
