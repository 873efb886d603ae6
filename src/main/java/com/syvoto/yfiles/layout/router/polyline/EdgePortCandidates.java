package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.utils.ArrayListHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class managing and caching the port candidates
 * of an edge to avoid duplicate collecting
 */
class EdgePortCandidates {
    private static final double EPSILON = 1e-6;

    // the underlying graph instance
    private LayoutGraph graph;

    // the edge under consideration
    private Edge edge;

    // the total candidates
    private List<Object>[] allCandidates;

    // candidates not in conflict with usedPorts
    private List<Object>[] freeCandidates;

    // strong candidates that do not prefer the center of their associated edges
    private List<Object>[] fixedCandidates;

    // port candidates containers
    private NodePortsInfo[] handlers;

    //map for storing absolute points of fixed source candidates
    private HashMap sourcePoints;

    //map for storing absolute points of fixed target candidates
    private HashMap targetPoints;

    //cost offsets of the target candidates relative to the cheapest one
    private IDataMap candidateCosts;

    /**
     *
     * Constructor
     * @param edge - a graph's edge
     */
    EdgePortCandidates(Edge edge){
        graph = ( LayoutGraph ) edge.getGraph();
        this.edge = edge;

        // initialize the port candidates for both end point of the given edge
        freeCandidates = new List[2];
        allCandidates = new List[2];
        fixedCandidates = new List[2];
        handlers = new NodePortsInfo[2];

        // collect the candidates for this edge
        collectCandidates(true);
        collectCandidates(false);
        // Order matters: splitCandidates reads allCandidates and handlers set by
        // collectCandidates, and initPointMaps reads fixedCandidates set by splitCandidates.
        splitCandidates();
        initPointMaps();
    }

    /**
     * Initializes candidate container
     * @param source indicates if collection is for the source or the target end
     */
    private void collectCandidates(boolean source){
        int s = source ? 0 : 1;
        List<Object> candidates = null;

        // collect all candidates for the source or the target port
        EdgeDpKey candidateDpKey = source ? PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY
                : PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY;
        IDataProvider dp = graph.getDataProvider(candidateDpKey);
        if( dp != null ) {
            Object data = dp.get(edge);
            if( data != null ) {
                candidates = ArrayListHelper.createArrayList((Iterable<Object>)data);
            }
        }

        // add the fixed candidate given by location
        PortConstraint portConstraint = source
                ? PortConstraint.getSPC(graph,edge)
                : PortConstraint.getTPC(graph,edge);

        //if there is a port constraint at source/target end, add it as candidate
        if( portConstraint != null ){
            // The port constraint is appended after the provider's candidates, so it is always the
            // last entry of the list.
            PortCandidate cand = createCandidate(portConstraint,source);
            if (candidates == null) {
                candidates = new ArrayList<Object>( 1 );
            }
            candidates.add(cand);
        }

        NodePortsInfo handler = NodePortsInfo.getForNode(source ? edge.source() : edge.target());
        handlers[s] = handler;

        // True when neither the data provider nor a port constraint yielded any candidate for this
        // end.
        boolean first = candidates == null || candidates.isEmpty();
        //if no candidates there available
        if( first && handler == null ){
            allCandidates[s] = null;
        }
        //no candidates found for the edge itself
        else if( first ){
            // With no edge-specific candidates, the node's available candidates stand in for this
            // end.
            allCandidates[s] = handler.getAvailableCandidates();
        }
        //no handler for the node
        else if( handler == null ){
            allCandidates[s] = candidates;
        }
        //drop the candidates that are already fully used at the node
        else{
            // removeAll uses equals, so every copy of a candidate equal to a full one is dropped,
            // duplicates included.
            candidates.removeAll( handler.getFullCandidates() );
            allCandidates[s] = candidates;
        }
    }

    /**
     * Creates a candidate from
     * defined port constraints
     * @param portConstraint the given port constraint
     * @param source indicates whether source or target
     * @return the new port candidate
     */
    private PortCandidate createCandidate(PortConstraint portConstraint, boolean source){
        // A constraint at any side maps to PortDirections.ANY; otherwise the side's value is
        // narrowed to a byte before fromOrdinal turns it back into a direction.
        int side = portConstraint.isAtAnySide()
                ? PortDirections.ANY.value()
                : (byte)portConstraint.getSide().value();

        // A strong constraint keeps the edge's current relative end point as a fixed offset with
        // cost 0; a weak one only keeps the direction.
        if( portConstraint.isStrong() ){
            YPoint port = source ? graph.getSourcePointRel( edge ) : graph.getTargetPointRel( edge );
            return PortCandidate.createCandidate(port.getX(), port.getY(),
                    PortDirections.fromOrdinal( side ), 0);
        }

        // otherwise creates a weak node candidate
        return PortCandidate.createCandidate(PortDirections.fromOrdinal(side));
    }

    /**
     * Splits candidates into free and fixed candidates.
     */
    public void splitCandidates(){
        // prepare source candidates
        if( allCandidates[0] != null ){
            freeCandidates[0] = new ArrayList<Object>( allCandidates[0] );
            if( handlers[0] != null ){
                // The handler's full candidates are removed again here because allCandidates may
                // come from the provider without this filter or directly from the handler.
                freeCandidates[0].removeAll( handlers[0].getFullCandidates() );
            }
            fixedCandidates[0] = filterFixed( freeCandidates[0] );
        }
        else{
            freeCandidates[0] = Collections.emptyList();
            fixedCandidates[0] = Collections.emptyList();
        }

        // prepare target candidates
        if( allCandidates[1] != null ){
            freeCandidates[1] = new ArrayList<Object>( allCandidates[1] );
            if( handlers[1] != null ){
                freeCandidates[1].removeAll( handlers[1].getFullCandidates() );
            }
            fixedCandidates[1] = filterFixed( freeCandidates[1] );
            // Cost offsets exist only for the target end, and only when it has candidates;
            // otherwise candidateCosts stays null.
            computeCostOffsets(freeCandidates[1]);
        }
        else{
            freeCandidates[1] = Collections.emptyList();
            fixedCandidates[1] = Collections.emptyList();
        }
    }

    /**
     * Stores each candidate's cost minus the cheapest cost in the list, e.g. costs 3, 5 and 8 give
     * offsets 0, 2 and 5. An empty list leaves the map empty.
     */
    private void computeCostOffsets(List<Object> candidates){
        candidateCosts = Maps.createHashedDataMap();

        double minimumCost=Double.MAX_VALUE;
        for (Iterator<Object> iterator = candidates.iterator(); iterator.hasNext();) {
            PortCandidate candidate = (PortCandidate) iterator.next();
            if(candidate.getCost()<minimumCost)
                minimumCost=candidate.getCost();
        }
        for (Iterator<Object> iterator = candidates.iterator(); iterator.hasNext();) {
            PortCandidate candidate = (PortCandidate) iterator.next();
            candidateCosts.setDouble(candidate,candidate.getCost()-minimumCost);
        }
    }

    /**
     * Only meaningful for target candidates, since computeCostOffsets is called only for the
     * target end; before that call candidateCosts is null.
     */
    public double getCostOffset(PortCandidate candidate){
        return candidateCosts.getDouble(candidate);
    }

    /**
     * Filters all strong candidates that also do not prefer
     * the center of their associated edges.
     * @param candidates the given candidates to be filtered
     * @return the filtered candidates
     */
    public List<Object> filterFixed(List<Object> candidates)
    {
        if( candidates != null ) {
            List<Object> fixed = new ArrayList<Object>( candidates.size() );
            for( Iterator<Object> iterator = candidates.iterator(); iterator.hasNext(); ) {
                PortCandidate candidate = ( PortCandidate ) iterator.next();
                if( candidate.isFixed() ) {
                    fixed.add( candidate );
                }
            }

            return fixed;
        }

        return Collections.emptyList();
    }

    /**
     * Filters the given list of port candidates with respect to the given
     * partition cells. A defined strongly constrained candidate must offer
     * an appropriate side to relate to the given partition cells.
     * @param candidates the port candidates
     * @param source the source partition cell
     * @param target the target partition cell
     * @param filterForSource indicates whether we filter for source or target
     * @return the list of appropriate port candidates
     */
    public List<Object> filterByCells(List<Object> candidates, PartitionCell source, PartitionCell target, boolean filterForSource)
    {
        if( candidates == null || candidates.isEmpty()) {
            return Collections.emptyList();
        }

        List<Object> adjacentCandidates = null; //list to store the candidates that are adjacent to source
        for( Iterator<Object> iterator = candidates.iterator(); iterator.hasNext(); ) {
            PortCandidate candidate = (PortCandidate) iterator.next();

            // the candidate's direction must lead from the first cell
            // into the adjacent second cell
            if( isAlignedForDirection( filterForSource ? source : target, filterForSource ? target : source, candidate ) ) {
                if(adjacentCandidates == null)
                    adjacentCandidates = new ArrayList<Object>(5);
                adjacentCandidates.add(candidate);
            }
        }

        //return the adjacent candidates
        if(adjacentCandidates != null)
            return adjacentCandidates;

        return Collections.emptyList();
    }

    /**
     * Returns all sufficiently good port candidates for the source or target
     * of the path, depending on the second parameter, in the given partition structure.
     * @param path the path
     * @param source indicates whether this path is a start or end path
     * @return the sufficient port candidates
     */
    public List<Object> getCandidatesForEnd(Path path, boolean source){
        int size = path.length();
        // The end port lies between the first two entrances for the source and the last two for
        // the target, so the path needs at least two entrances.
        CellEntrance first = path.getEntrance(source ? 0 : size - 2);
        CellEntrance second = path.getEntrance(source ? 1 : size - 1);
        return getCandidatesInInterval(first.getCell(), second.getCell(),second.getEnterInterval(),source);
    }

    /**
     * Returns a list of port candidates within the given orthogonal interval
     * appropriate for the cell containing the given interval and aligned with the
     * respective outerCell.
     * @param cell The inner cell providing the aligned sides.
     * @param outerCell The outer cell providing the adjacent sides.
     * @param interval the interval to filter for
     * @param source indicates whether we filter for the source or the target
     * @return the sufficient port candidates
     */
    public List<Object> getCandidatesInInterval(PartitionCell cell, PartitionCell outerCell,  OrthogonalInterval interval, boolean source){
        YPoint point;
        int index = source ? 0 : 1;
        if (freeCandidates[index] == null) {
            return Collections.emptyList();
        }
        else if (freeCandidates[index].isEmpty()) {
            return freeCandidates[index];
        }

        List<Object> candidates = filterByCells(freeCandidates[index], cell, outerCell, source);
        if (candidates.isEmpty()) {
            return Collections.emptyList();
        }
        List<Object> cand = new ArrayList<Object>(candidates.size());

        // Loops over the candidates list
        Interval range = interval.getRange();
        for (Iterator<Object> iterator = candidates.iterator(); iterator.hasNext();) {
            PortCandidate candidate = (PortCandidate) iterator.next();

            //fixed candidates must lie on the interval
            if (candidate.isFixed()) {
                // Fixed candidates always have a cached absolute point, because initPointMaps
                // fills the maps from fixedCandidates, which filterFixed builds from the same free
                // list.
                point = getPoint( candidate, source );

                double offset = interval.isVertical() ? point.getY() : point.getX();

                // checks if in this node side the candidate is outside the node.
                Node node = source ? edge.source() : edge.target();
                // A fixed port offset beyond the node's half extents (plus EPSILON) lies outside
                // the node, so it must also fall inside the cell on the node side: the first cell
                // for the source, the outer cell for the target.
                if( isOffsetOutsideNode( candidate.getXOffset(), candidate.getYOffset(), node, graph ) ) {
                    //check if port is inside partition cell to which it belongs to
                    if( ( source ? cell : outerCell ).getBounds().contains( point.getX(), point.getY() ) ){
                        // A fixed candidate is kept only when the entrance interval has collapsed
                        // to a single coordinate equal to the port's coordinate along the
                        // interval, so a non-degenerate interval never admits a fixed candidate.
                        if (range.getSize() == 0 && range.getMin() == offset) {
                            cand.add(candidate);
                        }
                    }
                }
                else if (range.getSize() == 0 && range.getMin() == offset) {
                    cand.add(candidate);
                }
            }
            //weak candidates are kept
            else
                cand.add(candidate);
        }

        // The list is unmodifiable, so callers cannot change the cached free lists through it.
        return Collections.unmodifiableList(cand);
    }

    /**
     * Decides whether there is a candidate in the given direction for this edge
     * @param outerCellSegment the entrance, this edge enters its node
     * @param source indicates whether we check the source or the target end of the edge
     * @return <code>true</code> if there is a sufficient candidate available
     * in the given direction otherwise <code>false</code>
     */
    boolean hasCandidateInDirection(OrthogonalInterval outerCellSegment, boolean source){
        PortDirections dirCode = null;

        int index = source ? 0 : 1;
        // An end without free candidates imposes no restriction, so every direction counts as
        // available.
        if (freeCandidates[index] == null) {
            return true;
        }
        else if (freeCandidates[index].isEmpty()) {
            return true;
        }

        Node partnerNode = source ? edge.source() : edge.target();
        INodeLayout nodeLayout = graph.getNodeLayout(partnerNode);
        Interval nodeInter = null;
        if(outerCellSegment.isVertical()){
            //compute interval of the node
            nodeInter = new Interval(nodeLayout.getY(), nodeLayout.getY() + nodeLayout.getHeight());
            // The direction is set only when the segment lies fully on one side of the node. A
            // segment that cuts through the node leaves dirCode null, so the method returns false.
            if (nodeLayout.getX() >= outerCellSegment.getLocation())
                dirCode = PortDirections.WEST;
            else if (nodeLayout.getX() + nodeLayout.getWidth() <= outerCellSegment.getLocation())
                dirCode = PortDirections.EAST;
        }
        else{
            nodeInter = new Interval(nodeLayout.getX(), nodeLayout.getX() + nodeLayout.getWidth());
            if (nodeLayout.getY() >= outerCellSegment.getLocation())
                dirCode = PortDirections.NORTH;
            else if (nodeLayout.getY() + nodeLayout.getHeight() <= outerCellSegment.getLocation())
                dirCode = PortDirections.SOUTH;
        }

        // loops over candidate list
        if(dirCode != null){
            for (Iterator<Object> iterator = freeCandidates[index].iterator(); iterator.hasNext();) {
                PortCandidate candidate = (PortCandidate) iterator.next();
                // The ordinal round trip converts the enum into the direction value that
                // isInDirection expects.
                if(candidate.isInDirection(PortDirections.fromOrdinal(dirCode.value()))) {
                    //check if the fixed candidate lies within the segment's range
                    if (candidate.isFixed()){
                        YPoint point = getPoint( candidate, source );
                        if(outerCellSegment.getRange().contains(outerCellSegment.isVertical() ? point.getY() : point.getX()))
                            return true;
                    }

                    //otherwise check if the segment's range intersects the node interval
                    else if(outerCellSegment.getRange().intersects(nodeInter, 1.0))
                        return true;
                }
            }
        }
        return false;
    }

     /**
     *  Tests whether a node layout offset lies outside the node bounding box.
     */
    private boolean isOffsetOutsideNode( double x, double y, Node node, LayoutGraph g ){
        INodeLayout nl = g.getLayout( node );
        double a = nl.getWidth()*0.5;
        double b = nl.getHeight()*0.5;

        // The offsets are relative to the node center, so the bounds are half the width and
        // height; e.g. a node 40 wide allows |x| up to 20 plus EPSILON.
        return Math.abs( x ) > a + EPSILON
                || Math.abs( y ) > b + EPSILON;
    }

    /**
     * Prepares the map for precomputing of absolute fixed port coordinates by given relative port points
     */
    private void initPointMaps(){
        List<Object> fixedSourceCandidates = fixedCandidates[0];
        List<Object> fixedTargetCandidates = fixedCandidates[1];

        //cache absolute fixed source candidate coordinates
        if(fixedSourceCandidates != null) {
            // The fixed lists are never null after splitCandidates, so both maps always exist,
            // empty when an end has no fixed candidates.
            sourcePoints = new HashMap<Object, YPoint>( fixedSourceCandidates.size() );
            for (Iterator<Object> iterator = fixedSourceCandidates.iterator(); iterator.hasNext();) {
                PortCandidate candidate = (PortCandidate) iterator.next();
                YPoint absPoint = getAbsolutePoint(candidate,edge.source());
                sourcePoints.put(candidate,absPoint);
            }
        }

        //cache absolute fixed target candidate coordinates
        if(fixedTargetCandidates != null){
            targetPoints = new HashMap<Object,YPoint>( fixedTargetCandidates.size() );
            for (Iterator<Object> iterator = fixedTargetCandidates.iterator(); iterator.hasNext();) {
                PortCandidate candidate = (PortCandidate) iterator.next();
                YPoint absPoint = getAbsolutePoint(candidate,edge.target());
                targetPoints.put(candidate, absPoint);
            }
        }
    }

    /**
     * Returns the free candidates.
     * @param source indicates whether it is for the source or the target end
     * @return the free candidates
     */
    public List<Object> getFreeCandidates(boolean source){
        return freeCandidates[source ? 0 : 1];
    }

    /**
     * Returns the fixed candidates.
     * @param source indicates whether it is for the source or the target end
     * @return the fixed candidates
     */
    public List<Object> getFixedCandidates(boolean source){
        return fixedCandidates[source ? 0 : 1];
    }

    /**
     * Returns the absolute port point
     * @param candidate the port candidate
     * @param source is indicating which end of the edge the point for the given candidate lies in
     * @return the absolute point
     */
    public YPoint getPoint(PortCandidate candidate, boolean source) {
        YPoint point = null;

        // Returns null for candidates that are not fixed, since only fixed ones are cached.
        if(source && sourcePoints != null)
            point = (YPoint)sourcePoints.get(candidate);
        else if(!source && targetPoints != null)
            point = (YPoint)targetPoints.get(candidate);

        return point;
    }

    /**
     * Releases the ports of the given path.
     * Consequently it notifies the handler of the node this edge belongs to, to
     * free all candidate ports.
     * @param path the path that's port should be freed
     * @param source indicates whether we release source or target candidates
     */
    public void releaseCandidates(Path path, boolean source){
        int index = source ? 0 : 1;
        NodePortsInfo handler = handlers[index];
        if(handler != null){
            // Releases the same candidates that registerCandidates marked for this path, as long
            // as the free lists have not changed in between.
            List<Object> candidates = getCandidatesForEnd(path,source);
            //frees the ports used by the path
            for (Iterator<Object> iterator = candidates.iterator(); iterator.hasNext();) {
                PortCandidate candidate = (PortCandidate)iterator.next();
                handler.releaseCandidate(candidate);
            }
        }
    }

    /**
     * Registers the ports of the given path as used.
     * Consequently it notifies the handler of the node this edge belongs to, to
     * not be able to use some ports.
     * @param path the path whose ports should be registered
     * @param source indicates whether we register source or target candidates
     */
    public void registerCandidates(Path path, boolean source){
        int index = source ? 0 : 1;
        NodePortsInfo handler = handlers[index];
        if(handler != null){
            // Every candidate returned for the path end, weak ones included, is marked as used at
            // the node.
            List<Object> candidates = getCandidatesForEnd(path,source);
            for (Iterator<Object> iterator = candidates.iterator(); iterator.hasNext();) {
                PortCandidate candidate = (PortCandidate) iterator.next();
                handler.useCandidate(candidate);
            }
        }
    }

    /**
     * Checks if the two cells are aligned appropriate for the direction of the given candidate.
     * @param source The first cell
     * @param target The second cell
     * @param candidate The candidate that defines the direction
     * @return <code>true</code> if they are aligned for the given direction otherwise <code>false</code>
     */
    private static boolean isAlignedForDirection(PartitionCell source, PartitionCell target, PortCandidate candidate){
        // Candidates with any other direction, such as ANY, pass for every pair of cells.
        boolean result = true;
        if( candidate.getDirection().value() == PortDirections.NORTH.value() ){
            // NORTH requires the first cell's top edge to meet the second cell's bottom edge
            // within EPSILON, i.e. the second cell lies directly above.
            result = Math.abs( source.getMinY() - target.getMaxY() ) < EPSILON;
        }
        else if( candidate.getDirection().value() == PortDirections.SOUTH.value() ){
            result = Math.abs( source.getMaxY() - target.getMinY() ) < EPSILON ;

        }
        else if( candidate.getDirection().value() == PortDirections.EAST.value() ){
            result = Math.abs( source.getMaxX() - target.getMinX() ) < EPSILON;
        }
        else if( candidate.getDirection().value() == PortDirections.WEST.value() ){
            result = Math.abs( source.getMinX() - target.getMaxX() )  < EPSILON;
        }

        return result;
    }

    /**
     * Computes the absolute point coordinates for a specific port candidate
     * @param candidate - the candidate
     * @param node - candidate's owner node
     * @return the absolute coordinates of the candidate
     */
    private static YPoint getAbsolutePoint(PortCandidate candidate,Node node){
        // The absolute point is the node center plus the candidate's offset; e.g. center (100, 50)
        // and offset (-20, 0) give (80, 50).
        YPoint center = ((LayoutGraph) node.getGraph()).getCenter(node);
        double x = center.getX() + candidate.getXOffset();
        double y = center.getY() + candidate.getYOffset();
        return new YPoint(x,y);
    }

}
