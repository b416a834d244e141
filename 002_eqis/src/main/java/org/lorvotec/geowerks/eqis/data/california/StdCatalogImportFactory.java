package org.lorvotec.geowerks.eqis.data.california;

import org.lorvotec.geowerks.catalogs.filters.ExtentsFilter;
import org.lorvotec.geowerks.catalogs.io.Reader_ANSS;
import org.lorvotec.geowerks.catalogs.io.Reader_LHS;
import org.lorvotec.geowerks.catalogs.io.Reader_NC_PARK;
import org.lorvotec.geowerks.catalogs.io.Reader_NC_USGS;
import org.lorvotec.geowerks.catalogs.io.Reader_SHLK;
import org.lorvotec.geowerks.catalogs.io.Reader_TW_RELOC;
import org.lorvotec.geowerks.eqis.data.ImportStandardCatalog;

/**
 * <p>StdCatalogImportFactory imports the following standard catalogs: <BR>
 *	* California ANSS Catalog (M&ge;1 & M&ge;2) <BR>
 *  * Southern California LHS Relocated Catalog (all, M&ge;1 & M&ge;2) <BR>
 *  * Southern California SHLK Relocated Catalog <BR> 
 *  * Southern California SHLK Relocated Imperial Valley Catalog <BR>
 *  * Parkfield Relocated Catalog <BR>
 *  * Calaveras-Hayward Relocated Catalog <BR>
 *  * Taiwan Relocated Catalog <BR>
 *
 * @see org.lorvotec.geowerks.catalogs.io.Reader_ANSS 
 * @see org.lorvotec.geowerks.catalogs.io.Reader_LHS 
 * @see org.lorvotec.geowerks.catalogs.io.Reader_SHLK 
 * @see org.lorvotec.geowerks.catalogs.filters.ExtentsFilter
 */
public class StdCatalogImportFactory {
	
  /**
   * Only the Taiwan import runs; every other catalog needs its call added here before it is
   * produced.
   */
  public static void main(String[] args) {
	    run_Taiwan_reloc();
  }


	/**
	 * This creates the Taiwan relocated catalog.
	 */
	private static void run_Taiwan_reloc() {
		
		// A null filter passes every event through, so depth and magnitude are limited only by the
		// source file.
		ImportStandardCatalog.importCatalog("CatalogObjStandard",
					"Taiwan","","WU_1991-2005_reloc.cat",
					"Taiwan Relocated","1.0","Wu et al. (2008)",
					"", 
					10000, 
					new Reader_TW_RELOC(270000),
					null);
	}
	
	
	/**
	 * This creates the Calaveras-Hayward relocated catalog (M&ge;1).
	 */
	private static void run_NC_CalaverasHayward() {
		
		// Keeps magnitudes from 1.0 to 9.0, so events below M1 are dropped before import.
		ExtentsFilter filter = new ExtentsFilter(1.0f,9.0f);
		// Depths from -5 km, allowing for locations above sea level, down to 17 km; events outside
		// this range are left out.
		filter.setDepths(-5.0f, 17.0f);
		
		ImportStandardCatalog.importCatalog("CatalogObjStandard",
					"California","NoCal","calv_hay_reloc_ellsworth.cat",
					"Calaveras-Hayward Relocated","1.0","Ellsworth et al. (2000)",
					"available online at: http://pubs.usgs.gov/of/2004/1083/", 
					1000, 
					new Reader_NC_USGS(50000),
					filter);
	}
	
	
	
	/**
	 * This creates the Parkfield relocated catalog.
	 */
	private static void run_NC_Parkfield() {
		
		// The no-argument filter sets no magnitude range, so only the depth limits below restrict
		// events.
		ExtentsFilter filter = new ExtentsFilter();
		filter.setDepths(-5.0f, 17.0f);
		
		ImportStandardCatalog.importCatalog("CatalogObjStandard",
					"California","NoCal","Parkfield_84-05.DD3D.cat",
					"Parkfield Relocated","1.0","Thurber et al. (2006)",
					"available online at: http://www.seismosoc.org/publications/BSSA_html/bssa_96-4b/05825-esupp/index.html", 
					4000, 
					new Reader_NC_PARK(10000),
					filter);
	}
	
	
	
	/**
	 * This creates the SHLK Southern California catalog.
	 */
	private static void run_SC_SHLK() {
		
		ImportStandardCatalog.importCatalog("CatalogObjStandard",
					"California","SoCal","SHLK_1.02.cat",
					"Southern CA Relocated (SHLK)","1.02","Shearer et al. (2005)",
					"available online at: http://www.data.lorvotec.org/ftp/catalogs/SHLK/", 
					2000, 
					new Reader_SHLK(350000),
					null);
	}
	
	
	/**
	 * This creates the SHLK Imperial Valley catalog.
	 */
	private static void run_SC_SHLK_Imperial() {
		
		// Shares Reader_SHLK with the SoCal SHLK import but uses a smaller reader size of 23000
		// and its own id, 2001.
		ImportStandardCatalog.importCatalog("CatalogObjStandard",
					"California","SoCal","SHLK_IMP_1.0a.cat",
					"Imperial Valley Relocated (SHLK)","1.0","Shearer et al. (2005)",
					"available online at: http://www.data.lorvotec.org/ftp/catalogs/SHLK/", 
					2001, 
					new Reader_SHLK(23000),
					null);
	}
	
	
	
	/**
	 * This creates the SCEC-LHS Southern California catalog.
	 */
	private static void run_SC_LHS() {
		
		// Depth limit is 22 km for every LHS import, deeper than the 17 km used for the Northern
		// California catalogs.
		ExtentsFilter filter = new ExtentsFilter();
		filter.setDepths(-5.0f, 22.0f);
		
		ImportStandardCatalog.importCatalog("CatalogObjStandard",
					"California","SoCal","LSH_1-1.12.cat",
					"Southern CA Relocated (LHS)","1.12","Lin et al. (2007)",
					"available online at: http://lsh-catalog.example/LSH/", 
					3000, 
					new Reader_LHS(440000),
					filter);
	}
	
	/**
	 * This creates a subset of the SCEC-LHS Southern California catalog.
	 */
	private static void run_SC_LHS_M_gt_2() {
		
		// M&gt;=2 only
		ExtentsFilter filter = new ExtentsFilter(2.0f,9.0f);
		filter.setDepths(-5.0f, 22.0f);
		
		
		// Reads the same LHS file as the full and M≥1 imports; only the filter's magnitude range
		// and the id 3002 set this import apart, and each import must keep its own id.
		ImportStandardCatalog.importCatalog("CatalogObjStandard",
					"California","SoCal","LSH_1-1.12.cat",
					"Southern CA Relocated (LHS, M\u22652)","1.12","Lin et al. (2007)",
					"available online at: http://lsh-catalog.example/LSH/", 
					3002, 
					new Reader_LHS(440000),
					filter);
	}
	
	/**
	 * This creates a subset of the SCEC-LHS Southern California catalog.
	 */
	private static void run_SC_LHS_M_gt_1() {
		
		// M&gt;=1 only
		ExtentsFilter filter = new ExtentsFilter(1.0f,9.0f);
		filter.setDepths(-5.0f, 22.0f);
		
		ImportStandardCatalog.importCatalog("CatalogObjStandard",
					"California","SoCal","LSH_1-1.12.cat",
					"Southern CA Relocated (LHS, M\u22651)","1.12","Lin et al. (2007)",
					"available online at: http://lsh-catalog.example/LSH/", 
					3001, 
					new Reader_LHS(440000),
					filter);
	}
	
 
   /**
   * This method imports ANSS Events for all M&ge;1.
   */
  private static void run_CA_ANSS_M_gt_1() {
	  // depths from -5 to 50 km only
	  ExtentsFilter filter = new ExtentsFilter();
	  // ANSS imports allow events down to 50 km, well below the relocated catalogs' limits.
	  filter.setDepths(-5.0f, 50.0f);
	
	  // The id 5000 sets this catalog apart from the M≥2 import, which uses 5001.
	  ImportStandardCatalog.importCatalog("CatalogObjStandard",
							"California","Cal","ANSS_CA_80-08_M_gt_1.cat",
							"ANSS California (M\u22651)","1.0","",
							"downloaded from NCEDC", 5000, 
							new Reader_ANSS(750000),
							filter);
  }

  /**
   * This method imports ANSS Events for M&ge;2.
   */
  private static void run_CA_ANSS_M_gt_2() {
	  ExtentsFilter filter = new ExtentsFilter(2.0f,9.0f);
	  filter.setDepths(-5.0f, 50.0f);
	
	  // The M≥2 subset reads the same M≥1 source file as the M≥1 import; the magnitude floor comes
	  // only from the filter, so the source file must contain every event at or above 2.0.
	  ImportStandardCatalog.importCatalog("CatalogObjStandard",
							"California","Cal","ANSS_CA_80-08_M_gt_1.cat",
							"ANSS California (M\u22652)","1.0","",
							"downloaded from NCEDC", 5001, 
							new Reader_ANSS(750000),
							filter);
  }
  

}
